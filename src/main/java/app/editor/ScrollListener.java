/*
 * Pauses ink input on the activity whenever the view scrolls. Both mode branches call pauseInk, so
 * mode does not change behavior, and the scroll offsets are not read.
 */
package app.editor;

import android.view.View;

import io.github.ixlevel.ui.MainActivity;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final int mode;
    public final MainActivity activity;

    public ScrollListener(MainActivity mainActivity, int listenerMode) {
        this.mode = listenerMode;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (this.mode) {
            case 0:
                this.activity.pauseInk();
                return;
            default:
                this.activity.pauseInk();
                return;
        }
    }
}
