/*
 * On click, passes the fixed float to the callback, then hands list, targetList and the same value
 * to the activity's highlightChips.
 */
package app.editor;

import android.view.View;

import kotlin.jvm.functions.Function1;

import io.github.ixlevel.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class FloatValueClickListener implements View.OnClickListener {
    public final Function1 callback;
    public final float value;
    public final ArrayList list;
    public final List targetList;
    public final MainActivity activity;

    public FloatValueClickListener(Function1 callback, float chosenValue, ArrayList list, List targetList, MainActivity activity) {
        this.callback = callback;
        this.value = chosenValue;
        this.list = list;
        this.targetList = targetList;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The callback runs first, so whatever it changes is already in place when highlightChips
        // runs.
        this.callback.invoke(Float.valueOf(this.value));
        this.activity.highlightChips(this.list, this.targetList, this.value);
    }
}
