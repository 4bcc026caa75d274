package app.editor;

import android.view.View;

import app.functions.Producer;

import io.github.ixlevel.ui.MainActivity;

/**
 * Hands the same int to the callback on every click; the clicked view is ignored.
 */
public final class IntValueClickListener implements View.OnClickListener {
    public final Producer callback;
    public final int value;

    public IntValueClickListener(Producer callback, int i) {
        this.callback = callback;
        this.value = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MainActivity.NONE;
        Integer newValue = Integer.valueOf(this.value);
        this.callback.invoke(newValue);
    }
}
