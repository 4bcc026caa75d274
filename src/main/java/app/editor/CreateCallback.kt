/*
 * Handles a dialog result for one folder. With kind 0 the result is a color int, and the color
 * change runs through host.runAction. With any other kind it is a name: the entry is created, any
 * exception is shown as a toast, and the browser reloads either way.
 */
package app.editor

import app.notes.NotebookFiles
import app.notes.MultiFunction
import java.io.File

// kind 0: Farbe des Ordners setzen, sonst: Eintrag mit dem eingegebenen Namen anlegen
internal class CreateCallback(private val host: FileBrowserView, private val ordnerRef: File, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(a: Any?) {
        when (kind) {
            0 -> host.runAction("Farbe ändern", MultiFunction(ordnerRef, a as Int, 1))
            else -> {
                val name = a as String
                try {
                    NotebookFiles.createEntry(ordnerRef, name)
                } catch (e: Exception) {
                    host.activity.showToast("Anlegen" + " fehlgeschlagen: " + e.message)
                }
                host.reload()
            }
        }
    }
}
