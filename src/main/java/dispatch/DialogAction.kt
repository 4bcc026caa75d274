package dispatch

import app.editor.BookItem
import app.editor.FileBrowserView
import app.editor.PageMover
import app.notes.NotebookFiles
import app.notes.PageEntry
import io.github.ixlevel.ui.MainActivity
import java.io.File

/**
 * Answer of a library or link dialog; [kind] 3 renames the book [c] under the root [b] to the entered
 * name, 4 moves the page [b] to the chosen one of the chapters [c], 5 creates the missing page named
 * [c] in the chapter of the page [b] and opens it.
 */
class DialogAction(private val a: Any, private val b: Any, private val c: Any, private val kind: Int) : (Any?) -> Unit, () -> Unit {
    override fun invoke(value: Any?) {
        val host = a as FileBrowserView
        if (kind == 3) {
            host.renameEntry(b as File, (c as BookItem).book.name, value as String)
            return
        }
        val page = b as PageEntry
        val isCurrent = page.markdownFile == host.activity.currentPage?.markdownFile
        // Pending edits of the open page are written before its files move.
        if (isCurrent) host.activity.savePage()
        @Suppress("UNCHECKED_CAST")
        host.runAction("Verschieben", PageMover(page, c as ArrayList<Pair<String, File>>, value as Int, isCurrent, host))
    }

    override fun invoke() {
        val current = b as PageEntry
        (a as MainActivity).openPage(NotebookFiles.createPage(current.directory, c as String, current.title))
    }
}
