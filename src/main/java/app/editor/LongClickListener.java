package app.editor;

import android.view.View;

import io.github.ixlevel.ui.MainActivity;
import widgets.ToolType;

public final class LongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final Object owner;
    public final Object argument;

    public LongClickListener(Object obj, Object obj2, int i) {
        this.mode = i;
        this.owner = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Mode 0 expects a MainActivity owner with a ToolType; any other mode expects a
        // DialogHelper with a String.
        Object obj = this.argument;
        Object obj2 = this.owner;
        switch (this.mode) {
            case 0:
                int i = MainActivity.REQUEST_NONE;
                ((MainActivity) obj2).showToolOptions((ToolType) obj);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            default:
                ((DialogHelper) obj2).toast((String) obj);
                return true;
        }
    }
}
