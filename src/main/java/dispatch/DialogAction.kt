package dispatch

import app.editor.BookItem
import app.editor.FileBrowserView
import app.editor.PageMover
import app.notes.NotebookFiles
import app.notes.PageEntry
import io.github.ixlevel.ui.MainActivity
import java.io.File

/**
 * Answer of a library or link dialog; [kind] 3 renames the book [item] under the root [base] to the
 * entered name, 4 moves the page [base] to the chosen one of the chapters [item], 5 creates the
 * missing page named [item] in the chapter of the page [base] and opens it.
 */
class DialogAction(private val owner: Any, private val base: Any, private val item: Any, private val kind: Int) : (Any?) -> Unit, () -> Unit {
    override fun invoke(value: Any?) {
        val host = owner as FileBrowserView
        if (kind == 3) {
            host.renameEntry(base as File, (item as BookItem).book.name, value as String)
            return
        }
        val page = base as PageEntry
        val isCurrent = page.markdownFile == host.activity.currentPage?.markdownFile
        // Pending edits of the open page are written before its files move.
        if (isCurrent) host.activity.savePage()
        @Suppress("UNCHECKED_CAST")
        host.runAction("Verschieben", PageMover(page, item as ArrayList<Pair<String, File>>, value as Int, isCurrent, host))
    }

    override fun invoke() {
        val current = base as PageEntry
        (owner as MainActivity).openPage(NotebookFiles.createPage(current.directory, item as String, current.title))
    }
}
