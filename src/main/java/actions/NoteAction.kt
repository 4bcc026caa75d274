package actions

import app.notes.Note
import io.github.ixlevel.ui.MainActivity

/** Selection-bar action on a sticky note; kind 4 opens the note's text for editing. */
class NoteAction(private val activity: MainActivity, private val note: Note, private val kind: Int) : () -> Unit {
    override fun invoke() = activity.editNote(note)
}
