/*
 * Serves two entry points that read the same four untyped fields in different ways. The
 * no-argument invoke trashes the File in manager, saving the open page first if it is affected.
 * The one-argument invoke either moves the name in manager behind an anchor in a page's order
 * (type 0), or handles a trashed LibraryEntry by restoring it or by asking before final deletion.
 */
package app.notes

import app.common.RepoEntryConsumer
import app.editor.DialogHelper
import app.editor.FileBrowserView
import app.editor.MainActions
import app.editor.TrashAction
import java.io.File
import kotlin.jvm.internal.Ref

class DeleteAction(
    val notebook: Any?,
    val manager: Any?,
    val force: Any?,
    val flag: Any?,
    val type: Int,
) : (Any?) -> Unit, () -> Unit {

    override fun invoke() {
        val view = notebook as FileBrowserView
        val host = view.activity
        val page = host.currentPage
        val manager = manager as File
        // The open page lies in the deleted folder or is the deleted file itself
        val deleting = page != null && (page.md == manager || page.md.absolutePath.startsWith(manager.absolutePath + File.separator))
        if (deleting) {
            // The page is saved before the trash action moves it.
            host.savePage()
        }
        view.runAction("Löschen", TrashAction(force as File, flag as NoteKind, manager,
            deleting, view, page))
    }

    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                val page = value as PageData
                val siblings: List<String> =
                    NotebookFiles.mergeOrder(
                        this.notebook as ArrayList<String>,
                        page.order,
                    )
                val order =
                    siblings.toMutableList()
                // The item is removed before it is reinserted, so it appears only once. For
                // example, [a, b, c] with manager a and anchor b becomes [b, c], then [b, a, c].
                order.remove(manager as String)
                val anchor = force as String?
                var index: Int
                index = if (anchor != null) {
                    // A missing anchor puts the item at the end.
                    order.indexOf(anchor).let { if (it >= 0) it + 1 else order.size }
                } else {
                    order.size
                }
                if (anchor != null) {
                    val meta = page.levels
                    val anchorLevel = meta[anchor] ?: 0
                    (flag as Ref.IntRef).element = anchorLevel
                    if (anchorLevel > 0) {
                        meta[(manager as String)] = anchorLevel
                    }
                    val cachedUrls = page.backgrounds
                    // The anchor's backgrounds entry, if any, is copied to the moved item.
                    cachedUrls[anchor]?.let { java7Data ->
                        cachedUrls.put((manager as String), java7Data)
                    }
                }
                order.add(index, manager as String)
                page.order = order
            }
            else -> {
                val activity = notebook as MainActions
                val dir = manager as File
                // Zero means restore, and any other value means permanent deletion.
                val deleteNow = value as Int != 0
                val entry = force as LibraryEntry
                val dialogs = flag as DialogHelper
                if (!deleteNow) {
                    try {
                        // A failed restore is shown as a toast instead of being propagated.
                        activity.invoke(restoreFromTrash(dir, entry))
                    } catch (x: Exception) {
                        dialogs.toast("Wiederherstellen fehlgeschlagen: ${x.message}")
                    }
                } else {
                    // Nothing is deleted here, and the work waits for the confirm callback.
                    dialogs.showConfirmDialog(
                        title = "Endgültig löschen?",
                        message = "„${entry.info.name}“ lässt sich danach nicht mehr wiederherstellen.",
                        actionLabel = "Löschen",
                        onConfirm = RepoEntryConsumer(10, entry),
                    )
                }
            }
        }
    }
}
