/*
 * Swaps an item with its neighbor in the list the browser currently shows, then saves that order
 * into the metadata of the listed directory. That directory is the vault root for books, the open
 * book for chapters and the open chapter for pages.
 */
package app.editor

import app.notes.NotebookFiles
import java.io.File

internal class MoveAction(
    private val host: FileBrowserView,
    private val folder: File,
    private val item: BrowserItem,
    private val direction: Int
) : () -> Unit {
    override fun invoke() {
        val parent: File = when (host.level) {
            BrowseLevel.BOOKS -> folder
            BrowseLevel.CHAPTERS -> host.book!!
            BrowseLevel.PAGES -> host.chapter!!
        }
        val entries = host.items
        val names: MutableList<String> = ArrayList<String>()
        for (bookItem in entries) {
            names.add(
                when (bookItem) {
                    is BookItem -> bookItem.book.name
                    is FolderItem -> bookItem.folder.name
                    is PageItem -> bookItem.page.title
                }
            )
        }
        val order = names.toMutableList()
        val name: String = when (item) {
            is BookItem -> item.book.name
            is FolderItem -> item.folder.name
            is PageItem -> item.page.title
        }
        val index: Int = order.indexOf(name)
        // Direction 3 moves the item up. With order [a, b, c] and item b, direction 3 gives [b, a,
        // c]. At either end the neighbor index falls out of range and nothing is saved.
        val other: Int = if (direction == 3) index - 1 else index + 1
        if (index >= 0 && other >= 0 && other < order.size) {
            order.set(index, order.get(other))
            order.set(other, name)
            val meta = NotebookFiles.loadMeta(parent)
            meta.order = order.toMutableList()
            NotebookFiles.saveMeta(parent, meta)
        }
    }
}
