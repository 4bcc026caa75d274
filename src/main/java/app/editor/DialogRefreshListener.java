/*
 * Dialog click handler that sets the activity's current tool to the stored ToolType. Mode 0 and
 * every other mode run the same call, so the mode value does not change the outcome, and the
 * clicked button index is not read.
 */
package app.editor;

import android.content.DialogInterface;

import io.github.ixlevel.ui.MainActivity;
import widgets.ToolType;

public final class DialogRefreshListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ToolType item;

    public DialogRefreshListener(MainActivity mainActivity, ToolType itemRef, int listenerMode) {
        this.mode = listenerMode;
        this.activity = mainActivity;
        this.item = itemRef;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ToolType itemRef = this.item;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                mainActivity.setTool(itemRef);
                return;
            default:
                mainActivity.setTool(itemRef);
                return;
        }
    }
}
