package app.editor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.functions.Producer;
import app.support.ContextRunnable;
import app.support.HandlerFactory;
import app.view.ViewCallback;

import com.vallezo.android.sdk.extension.ViewKt;

import io.github.ixlevel.ui.MainActivity;

import java.util.Random;

/**
 * kind picks the action; target and argument must have the types that case casts them to.
 */
public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ScrollRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.argument;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                int i = MainActivity.NONE;
                ((MainActivity) obj2).scrollToHeading((String) obj);
                break;
            case 1:
                ViewKt.a((ViewCallback) obj2, (View) obj);
                break;
            case 2:
                ViewKt.a((Producer) obj2, (View) obj);
                break;
            default:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) obj2;
                // Throws NullPointerException here when target is null, before anything is posted.
                profileInstallerInitializer.getClass();
                // API 28 and later get their main-looper Handler from HandlerFactory; older
                // versions construct a plain one.
                Handler myLooper = Build.VERSION.SDK_INT >= 28 ? HandlerFactory.create(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 ms and the total delay 5000
                // to 5999 ms.
                int jNextInt = new Random().nextInt(Math.max(1000, 1));
                myLooper.postDelayed(new ContextRunnable((Context) obj, 0), jNextInt + 5000);
                break;
        }
    }
}
