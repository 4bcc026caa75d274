package app.editor

import android.view.View
import android.widget.ListView
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class NewFolderClickListener(
    val dialogs: DialogHelper,
    val listView: ListView,
    val pathView: TextView,
    val folders: ArrayList<String>,
    val dialogRef: Ref.ObjectRef<Any?>,
    val folderRef: Ref.ObjectRef<Any?>
) : View.OnClickListener {
    /**
     * The prefilled name is "IxleVel". Its dialogRef becomes FolderNameCallback's pathRef, so it
     * must hold the current folder as a File.
     */
    override fun onClick(view: View?) {
        dialogs.showInputDialog("Neuer Ordner", "IxleVel", "Anlegen", FolderNameCallback(dialogs, listView, pathView, folders, dialogRef, folderRef))
    }
}
