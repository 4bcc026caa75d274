package app.editor;

import app.callback.Action;
import app.lang.Unit;

/**
 * Mode 0 rebuilds the spans; any other mode only redraws the view. Unit.INSTANCE stands for no
 * result.
 */
public final class ActionRunnable implements Action {
    public final int mode;
    public final InkNoteView view;

    public ActionRunnable(InkNoteView obj, int i) {
        this.mode = i;
        this.view = obj;
    }

    @Override // app.callback.Action
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.view.rebuildSpans(true);
                return Unit.INSTANCE;
            default:
                this.view.invalidate();
                return Unit.INSTANCE;
        }
    }
}
