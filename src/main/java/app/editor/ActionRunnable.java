/*
 * Deferred action on an InkNoteView, run as a Kotlin no-argument function: mode 0 rebuilds the
 * view's spans with the argument true, and any other mode only invalidates the view so it redraws.
 */
package app.editor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Function0<Unit> {
    public final int mode;
    public final InkNoteView view;

    public ActionRunnable(InkNoteView targetView, int actionMode) {
        this.mode = actionMode;
        this.view = targetView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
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
