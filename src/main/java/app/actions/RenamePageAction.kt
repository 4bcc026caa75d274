package app.actions

import app.editor.FileBrowserView
import app.notes.NotebookFiles
import app.notes.PageEntry

/** Renames the page [page] to [title]; the open page follows when [isCurrent]. */
class RenamePageAction(
    private val page: PageEntry,
    private val title: String,
    private val isCurrent: Boolean,
    private val browser: FileBrowserView
) : () -> Unit {
    override fun invoke() {
        val renamed = NotebookFiles.renamePage(page.directory, page.title, title)
        if (isCurrent) browser.activity.onPageMoved(page.markdownFile, renamed)
    }
}
