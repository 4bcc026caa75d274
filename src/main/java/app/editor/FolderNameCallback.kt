/*
 * Makes a subfolder, named by the entered text, inside the current folder, then moves into it and
 * refreshes the folder list. If that fails, a toast appears instead.
 */
package app.editor

import android.widget.ListView
import android.widget.TextView
import app.notes.NotebookFiles
import java.io.File
import kotlin.jvm.internal.Ref

internal class FolderNameCallback(
    val dialogs: DialogHelper,
    val listView: ListView,
    val pathView: TextView,
    val folders: List<File>,
    val pathRef: Ref.ObjectRef<File>,
    val folderRef: Ref.ObjectRef<List<Pair<String, File>>>
) : (String) -> Any? {
    override fun invoke(value: String): Any? {
        // The name goes through NotebookFiles.sanitizeName before it is joined to the current
        // path.
        val file = File(pathRef.element, NotebookFiles.sanitizeName(value))
        // isDirectory covers a folder that already exists, where mkdirs returns false.
        if (file.mkdirs() || file.isDirectory) {
            pathRef.element = file
            FileUtils2.refreshFolderList(dialogs, listView, pathView, folders, pathRef, folderRef)
        } else dialogs.toast("Ordner konnte nicht angelegt werden")
        return Unit
    }
}
