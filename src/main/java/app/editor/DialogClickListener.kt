/*
 * Dispatches a dialog button press by the integer kind, casting target and input to whatever that
 * kind expects. Kind 0 passes an ObjectRef's element to a function, and 1 stores and opens a
 * chosen vault folder. Kind 2 opens the backlink at the pressed position, and 3 asks for
 * confirmation before emptying the trash. Any other kind hands trimmed, non-empty EditText text to
 * a string callback.
 */
package app.editor

import android.content.DialogInterface
import android.widget.EditText
import app.notes.Backlink
import app.notes.LibraryEntry
import io.github.ixlevel.ui.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref

/** Button handler of several dialogs; [kind] selects what [target] does with [input]. */
class DialogClickListener(
    private val target: Any?,
    private val input: Any?,
    private val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Kind 4 falls through to the else branch, so input must be the EditText and target the
     * callback; the arguments are reordered into the primary constructor.
     */
    constructor(input: EditText, target: (String) -> Any?) : this(target, input, 4)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> (target as (Any?) -> Any?).invoke((input as Ref.ObjectRef<*>).element)
            1 -> {
                val activity = target as MainActivity
                // Clears the flag before opening so the chooser can be shown again later.
                activity.vaultChooserShown = false
                val folder = input as File
                activity.prefs.setLastVault(folder.absolutePath)
                activity.openVault(folder)
            }
            2 -> {
                // Here which is the tapped list position and indexes straight into the backlinks.
                val links = input as List<Backlink>
                (target as MainActivity).loadPage(links[which].from, links[which].line)
            }
            3 -> {
                val entries = input as List<LibraryEntry>
                val message = "${entries.size} Einträge werden endgültig gelöscht."
                (target as DialogHelper).showConfirmDialog("Papierkorb leeren?", message, "Leeren", ListCallback(entries))
            }
            else -> {
                (input as EditText).text.toString().trim().takeIf { it.isNotEmpty() }
                    ?.let { (target as (String) -> Unit).invoke(it) }
            }
        }
    }
}
