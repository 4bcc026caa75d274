/*
 * Binds a fixed int to a click: each click boxes the value and passes it to the callback,
 * whichever view was clicked.
 */
package app.editor;

import android.view.View;

import kotlin.jvm.functions.Function1;


public final class IntValueClickListener implements View.OnClickListener {
    public final Function1 callback;
    public final int value;

    public IntValueClickListener(Function1 callback, int chosenValue) {
        this.callback = callback;
        this.value = chosenValue;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.callback.invoke(Integer.valueOf(this.value));
    }
}
