/*
 * Maps popup-menu ids for one browser item to rename, color, reorder, create, indent, outdent,
 * trash and move-to-chapter. Actions that need input open a dialog from host.ui and pass it a
 * callback object that does the work once the user answers. The other actions go straight to
 * host.runAction with a label. Books and chapters resolve against the vault directory, or the app
 * vault when none is set. Every branch consumes the click by returning true.
 */
package app.editor

import android.graphics.Color
import android.view.MenuItem
import android.widget.PopupMenu
import app.notes.DeleteAction
import app.notes.NoteKind
import app.notes.NotebookFiles
import dispatch.DialogAction
import java.io.File

internal class ItemMenuListener(private val host: FileBrowserView, private val item: BrowserItem) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val activity = host.activity
        // This vault root is handed to the book-rename, move and delete actions.
        val root = activity.vaultDir ?: activity.appVault()
        val dialogs = host.ui
        when (menuItem.itemId) {
            1 -> {
                when (item) {
                    is BookItem -> dialogs.showInputDialog("Buch umbenennen", item.book.name, "Umbenennen", DialogAction(host, root, item, 3))
                    is FolderItem -> dialogs.showInputDialog("Kapitel umbenennen", item.folder.name, "Umbenennen", ActionCallback(host, item, 0))
                    is PageItem -> dialogs.showInputDialog("Seite umbenennen", item.page.title, "Umbenennen", ActionCallback(host, item, 1))
                }
                return true
            }

            // Only books and chapters carry a color, so for a page the click is consumed without
            // opening a picker.
            2 -> {
                // Farbe von Buch oder Kapitel ändern
                val ordnerRef = when (item) {
                    is BookItem -> item.book.path
                    is FolderItem -> item.folder.path
                    else -> return true
                }
                val initial = when (item) {
                    is BookItem -> item.book.color
                    is FolderItem -> item.folder.color
                    else -> ""
                }
                // Color.parseColor throws IllegalArgumentException on a palette entry or stored
                // color it cannot parse.
                dialogs.showColorPicker("Farbe",
                    NotebookFiles.PALETTE.map { Color.parseColor(it) },
                    Color.parseColor(initial),
                    CreateCallback(host, ordnerRef, 0))
                return true
            }

            // Ids 3 and 4 are passed on as the direction, and MoveAction treats 3 as up and any
            // other value as down.
            3, 4 -> host.runAction("Verschieben", MoveAction(host, root, item, menuItem.itemId))
            10 -> host.runAction("Anlegen", ActionCallback(item, host, 2))
            11 -> host.runAction("Einrücken", ActionCallback(item, host, 3))
            12 -> host.runAction("Ausrücken", ActionCallback(item, host, 4))
            5 -> {
                // Papierkorb
                val (tag: NoteKind, path: File, label: String) = when (item) {
                    is BookItem -> Triple(NoteKind.BOOK, item.book.path, "Buch „" + item.book.name + "“")
                    is FolderItem -> Triple(
                        NoteKind.CHAPTER,
                        item.folder.path,
                        "Kapitel „" + item.folder.name + "“"
                    )

                    is PageItem -> Triple(
                        NoteKind.PAGE,
                        item.page.markdownFile,
                        "Seite „" + item.page.title + "“"
                    )
                }
                // Confirming hands DeleteAction the item's kind tag, the file or folder to remove
                // and the vault root. A page is identified by its markdown file rather than its
                // folder.
                dialogs.showConfirmDialog(
                    "In den Papierkorb?",
                    label + " wird in den Papierkorb der Ablage gelegt und lässt sich 30 Tage lang wiederherstellen.",
                    "Löschen",
                    DeleteAction(host, path, root, tag, 1)
                )
                return true
            }

            13 -> {
                // Verschieben nach…: Ziel = ein anderes Kapitel des Vaults
                val page = (item as PageItem).page
                val vaultRoot = activity.vaultDir ?: activity.appVault()
                val targets = ArrayList<Pair<String, File>>()
                // Collects every chapter of every book except the page's current directory, each
                // labeled "book › chapter". The label list passed to the dialog has the same order
                // as targets, so a chosen index maps back to its folder.
                for (book in NotebookFiles.listBooks(vaultRoot)) {
                    for (chapter in NotebookFiles.listChapters(book.path)) {
                        if (chapter.path == page.directory) continue
                        targets.add(Pair(book.name + " › " + chapter.name, chapter.path))
                    }
                }
                if (targets.isEmpty()) {
                    activity.showToast("Kein anderes Kapitel vorhanden")
                    return true
                }
                dialogs.showChoiceDialog(
                    targets.map { it.first },
                    "Verschieben nach",
                    -1,
                    DialogAction(host, page, targets, 4)
                )
                return true
            }

            else -> return true
        }
        return true
    }
}
