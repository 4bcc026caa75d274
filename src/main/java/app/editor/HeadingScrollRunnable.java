package app.editor;

import android.view.View;

import app.view.ViewCallback;

import com.vallezo.android.sdk.extension.ViewKt;

import io.github.ixlevel.ui.MainActivity;

import kotlin.jvm.functions.Function1;

/**
 * kind picks the action; target and argument must have the types that case casts them to.
 */
public final class HeadingScrollRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public HeadingScrollRunnable(Object obj, Object obj2, int i) {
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
                int i = MainActivity.REQUEST_NONE;
                ((MainActivity) obj2).jumpToHeading((String) obj);
                break;
            case 1:
                ViewKt.callOnView((ViewCallback) obj2, (View) obj);
                break;
            case 2:
                ViewKt.invokeOnView((Function1) obj2, (View) obj);
                break;
        }
    }
}
