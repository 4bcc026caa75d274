package app.editor;

import android.text.Editable;

import app.callback.Action;
import app.lang.Unit;

public final class SpaceToggle implements Action {
    public final InkNoteView view;
    public final TextRun run;
    public final int offset;

    public SpaceToggle(InkNoteView obj, TextRun recoHit, int i) {
        this.view = obj;
        this.run = recoHit;
        this.offset = i;
    }

    // Toggles the character at the run position between a space and an "x".
    @Override // app.callback.Action
    public final Object invoke() {
        // Position is the run start plus the offset.
        int i = this.run.start + this.offset;
        Editable editableText = this.view.getEditableText();
        // Skips quietly when there is no editable text or the position is past the end.
        if (editableText != null && i < editableText.length()) {
            // Any character other than a space becomes a space.
            editableText.replace(i, i + 1, editableText.charAt(i) == ' ' ? "x" : " ");
        }
        return Unit.INSTANCE;
    }
}
