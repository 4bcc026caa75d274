/*
 * Applies the trimmed text from a dialog field to a note when the dialog button is pressed.
 */
package app.editor

import android.content.DialogInterface
import android.widget.EditText
import app.notes.Note
import io.github.ixlevel.ui.MainActivity

class RenameClickListener(private val activity: MainActivity,
                             private val note: Note,
                             private val input: EditText) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
            activity.apply {
                val c = editor
                val text = input.text.toString().trim()
                // Unchanged text adds no history entry; otherwise the note's cached layout is
                // dropped so it is laid out again with the new text.
                if (note.text != text) {
                    val before = c.notesMap()
                    note.text = text
                    c.noteLayouts.remove(note.id)
                    c.pushHistory(c.strokeSnapshot(), before)
                    c.invalidate()
                }
            }
        }
}
