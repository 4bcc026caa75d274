/*
 * Long-click handler whose owner and payload types depend on mode. One path asks a MainActivity to
 * show options for a tool, and the other has a DialogHelper toast a string.
 */
package app.editor;

import android.view.View;

import io.github.ixlevel.ui.MainActivity;
import widgets.ToolType;

public final class LongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final Object owner;
    public final Object argument;

    public LongClickListener(Object target, Object payload, int listenerMode) {
        this.mode = listenerMode;
        this.owner = target;
        this.argument = payload;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Mode 0 expects a MainActivity owner with a ToolType; any other mode expects a
        // DialogHelper with a String.
        Object payload = this.argument;
        Object target = this.owner;
        // A wrong owner or payload type for the mode fails with ClassCastException at click time.
        switch (this.mode) {
            case 0:
                ((MainActivity) target).showToolOptions((ToolType) payload);
                // Returning true consumes the long press, so Android does not also fire a normal
                // click.
                return true;
            default:
                ((DialogHelper) target).toast((String) payload);
                return true;
        }
    }
}
