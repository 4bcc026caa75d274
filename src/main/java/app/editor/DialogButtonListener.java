/*
 * Routes a dialog click to a Kotlin callback, with type choosing the form: 0 dismisses the dialog
 * and then passes the clicked index, 1 passes the index but leaves the dialog open, and any other
 * value calls a no-argument callback.
 */
package app.editor;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogButtonListener(int actionType, Object callback) {
        this.type = actionType;
        this.target = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int buttonIndex) {
        // target must be a Function1 for types 0 and 1 and a Function0 for any other type, or the
        // cast throws ClassCastException.
        switch (this.type) {
            case 0:
                dialogInterface.dismiss();
                ((Function1) this.target).invoke(Integer.valueOf(buttonIndex));
                break;
            case 1:
                ((Function1) this.target).invoke(Integer.valueOf(buttonIndex));
                break;
            default:
                ((Function0) this.target).invoke();
                break;
        }
    }
}
