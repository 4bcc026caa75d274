package app.editor;

import android.content.DialogInterface;

import io.github.ixlevel.ui.MainActivity;

/**
 * Selects the stored item as the tool.
 */
public final class DialogRefreshListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ItemRef item;

    public DialogRefreshListener(MainActivity mainActivity, ItemRef itemRef, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.item = itemRef;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ItemRef itemRef = this.item;
        MainActivity mainActivity = this.activity;
        // Both modes make the same call.
        switch (this.mode) {
            case 0:
                int i2 = MainActivity.NONE;
                // The clicked button index is ignored, so every button selects the same tool.
                mainActivity.setTool(itemRef);
                return;
            default:
                int i3 = MainActivity.NONE;
                mainActivity.setTool(itemRef);
                return;
        }
    }
}
