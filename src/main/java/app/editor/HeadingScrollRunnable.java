/*
 * Packs one deferred call into a Runnable so it can be posted. run switches on kind and casts
 * target and argument to the types that case needs. Kind 0 passes the argument string to
 * MainActivity.jumpToHeading. Kinds 1 and 2 hand a View argument, together with a ViewCallback or
 * a Function1 target, to the matching ViewKt function. Any other kind does nothing.
 */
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

    public HeadingScrollRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).jumpToHeading((String) this.argument);
                break;
            case 1:
                ViewKt.callOnView((ViewCallback) this.target, (View) this.argument);
                break;
            case 2:
                ViewKt.invokeOnView((Function1) this.target, (View) this.argument);
                break;
        }
    }
}
