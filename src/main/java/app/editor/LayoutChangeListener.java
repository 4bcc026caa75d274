/*
 * Reacts to a view's size change by posting an ActionRunnable2 with mode 7 to the activity's
 * handler, so the work runs later from the handler's queue instead of inside this callback.
 */
package app.editor;

import android.view.View;

import io.github.ixlevel.ui.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width or height changes count. A pure move, such as left 0 to 10 with right 100 to
        // 110, posts nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            MainActivity mainActivity = this.activity;
            mainActivity.getHandler().post(new ActionRunnable2(mainActivity, 7));
        }
    }
}
