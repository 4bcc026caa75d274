/*
 * Acts on a page after a dialog answer: kind 0 takes an Int choice about the page's conflict
 * versions, any other kind takes a new title and renames the page through the library.
 */
package app.editor

import app.notes.NotebookFiles
import app.notes.PageEntry
import io.github.ixlevel.ui.MainActivity

class PageActionCallback(private val activity: MainActivity,
                         private val page: PageEntry,
                         private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> activity.apply {
                val choice = p1 as Int
                savePage()
                try {
                    if (choice == 0) {
                        // Choice 0 turns the conflict versions into pages; any other choice
                        // deletes the page's extra files.
                        val copies = NotebookFiles.resolveConflicts(page)
                        showToast("${copies.size} Konfliktversion(en) als Seite angelegt")
                    } else {
                        for (file in page.extras) {
                            file.delete()
                        }
                    }
                } catch (e: Exception) {
                    showToast("Fehlgeschlagen: ${e.message}")
                }
                // Re-reads the chapter's pages to refresh the current page by its Markdown file,
                // keeping the old entry if it is no longer listed.
                currentPage = NotebookFiles.listPages(page.directory)
                    .firstOrNull { it.markdownFile == page.markdownFile } ?: page
                updateConflictBanner()
                library.reload()
            }
            else -> with(activity) { library.renamePage(page, p1 as String) }
        }
        return Unit
    }
}
