package app.actions

import app.notes.Note

/** Change applied to the selected sticky note; [code] 26 switches text and handwriting, 27 sets it straight. */
class IndexedSelector(private val code: Int) : (Note) -> Unit {
    override fun invoke(note: Note) {
        if (code == 26) note.handwritten = !note.handwritten else note.angle = 0f
    }
}
