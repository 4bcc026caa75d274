package app.editor

import android.widget.ListView
import android.widget.TextView
import app.notes.NotebookFiles
import functions.Producer
import java.io.File
import kotlin.jvm.internal.Ref

internal class FolderNameCallback(
    val dialogs: DialogHelper,
    val listView: ListView,
    val pathView: TextView,
    val folders: ArrayList<String>,
    val pathRef: Ref.ObjectRef<Any?>,
    val folderRef: Ref.ObjectRef<Any?>
) : Producer {
    override fun invoke(value: Any?): Any? {
        // The name is sanitized before use. pathRef.element must already be a File.
        val file = File(pathRef.element as File, NotebookFiles.sanitizeName(value as String))
        // mkdirs returns false for an existing folder, so isDirectory lets an existing folder
        // count as success.
        if (file.mkdirs() || file.isDirectory) {
            // The view moves into the new folder before the list is refreshed.
            pathRef.element = file
            FileUtils2.refreshFolderList(dialogs, listView, pathView, folders, pathRef, folderRef)
        } else dialogs.toast("Ordner konnte nicht angelegt werden")
        return Unit
    }
}
