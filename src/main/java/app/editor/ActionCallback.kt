/*
 * Runs one action for a browser item, chosen by kind. As a one-argument callback, it renames a
 * chapter folder (kind 0) or otherwise a page to the entered text. As a no-argument action, it
 * creates and opens a new untitled page next to a page (kind 2), indents it (kind 3) or otherwise
 * outdents it.
 */
package app.editor

import app.notes.NotebookFiles

internal class ActionCallback(
    private val item: BrowserItem,
    private val host: FileBrowserView,
    private val kind: Int
) : () -> Unit, (String) -> Unit {
    constructor(host: FileBrowserView, item: BrowserItem, kind: Int) : this(item, host, kind)

    override fun invoke(text: String) {
        when (kind) {
            0 -> host.renameEntry(host.book!!, (item as FolderItem).folder.name, text)
            else -> host.renamePage((item as PageItem).page, text)
        }
    }

    override fun invoke() {
        val activity = host.activity
        when (kind) {
            2 -> {
                // Neue unbenannte Seite im Kapitel anlegen und öffnen
                val sibling = item as PageItem
                val page =
                    NotebookFiles.createPage(host.chapter!!, "Unbenannte Seite", sibling.page.title)
                activity.openPage(page)
            }

            3 -> {
                val page = (item as PageItem).page
                // Indenting is capped at level 3, so a page already at level 3 stays there.
                NotebookFiles.setLevel(host.chapter!!, Math.min(3, page.level + 1), page.title)
            }

            else -> {
                val page = (item as PageItem).page
                NotebookFiles.setLevel(host.chapter!!, page.level - 1, page.title)
            }
        }
    }
}
