/*
 * Deferred edit that flips one character of an InkNoteView's text at a run's start plus a fixed
 * offset.
 */
package app.editor;

import android.text.Editable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SpaceToggle implements Function0<Unit> {
    public final InkNoteView view;
    public final TextRun run;
    public final int offset;

    public SpaceToggle(InkNoteView noteView, TextRun textRun, int charOffset) {
        this.view = noteView;
        this.run = textRun;
        this.offset = charOffset;
    }

    // Toggles the character at the run position between a space and an "x".
    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // The run's start is read when invoke runs, not when the toggle is built.
        int position = this.run.getStart() + this.offset;
        Editable editableText = this.view.getEditableText();
        // Missing editable text, or a position at or past the end, leaves the text unchanged; for
        // example, length 5 with position 5 is skipped. Any character other than a space, not only
        // x, becomes a space.
        if (editableText != null && position < editableText.length()) {
            editableText.replace(position, position + 1, editableText.charAt(position) == ' ' ? "x" : " ");
        }
        return Unit.INSTANCE;
    }
}
