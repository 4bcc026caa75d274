package app.editor

import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.io.File
import kotlin.jvm.internal.Ref

internal class NewFolderClickListener(
    val dialogs: DialogHelper,
    val listView: ListView,
    val pathView: TextView,
    val folders: List<File>,
    val dialogRef: Ref.ObjectRef<File>,
    val folderRef: Ref.ObjectRef<List<Pair<String, File>>>
) : View.OnClickListener {
    /**
     * The prefilled name is "IxleVel". Its dialogRef becomes FolderNameCallback's pathRef, so it
     * must hold the current folder as a File.
     */
    override fun onClick(view: View?) {
        dialogs.showInputDialog("Neuer Ordner", "IxleVel", "Anlegen", FolderNameCallback(dialogs, listView, pathView, folders, dialogRef, folderRef))
    }
}
