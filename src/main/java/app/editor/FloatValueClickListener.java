package app.editor;

import android.view.View;

import app.functions.Producer;

import io.github.ixlevel.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a fixed float choice, then re-highlights the list entries against that same value.
 */
public final class FloatValueClickListener implements View.OnClickListener {
    public final Producer callback;
    public final float value;
    public final ArrayList list;
    public final List targetList;
    public final MainActivity activity;

    public FloatValueClickListener(Producer callback, float f, ArrayList list, List targetList, MainActivity activity) {
        this.callback = callback;
        this.value = f;
        this.list = list;
        this.targetList = targetList;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MainActivity.NONE;
        Float newValue = Float.valueOf(this.value);
        // The callback runs before highlighting, and the highlight uses this.value, not anything
        // the callback stored.
        this.callback.invoke(newValue);
        MainActivity.highlightSelected(this.list, this.targetList, this.activity, this.value);
    }
}
