/*
 * Renames the entry oldName inside parent, then fixes state that still points at the old path.
 * This covers the order list in parent's metadata, the host's open book and chapter, and, when
 * updateSelection is set, the page open in the editor.
 */
package app.editor

import app.notes.NotebookFiles
import app.notes.PageEntry
import java.io.File
import java.io.IOException

internal class RenameAction(
    private val parent: File,
    private val oldName: String,
    private val newName: String,
    private val host: FileBrowserView,
    private val oldFile: File,
    private val updateSelection: Boolean,
    private val entry: PageEntry?
) : () -> Unit {
    override fun invoke() {
        val s = NotebookFiles.sanitizeName(newName)
        val target: String
        // A sanitized name equal to the old one skips the rename and the metadata update but still
        // runs the path fixes below.
        if (s == oldName) {
            target = s
        } else {
            target = NotebookFiles.uniqueName(parent, s, "")
            // A failed renameTo throws before any metadata is changed.
            if (!File(parent, oldName).renameTo(File(parent, target))) {
                throw IOException("Umbenennen fehlgeschlagen")
            }
            // Reihenfolge im Eltern-Verzeichnis auf den neuen Namen umstellen
            val meta = NotebookFiles.loadMeta(parent)
            val renamed = meta.order.map { n: String -> if (n == oldName) target else n }.toMutableList()
            meta.order = renamed
            NotebookFiles.saveMeta(parent, meta)
        }
        val newFile = File(parent, target)
        // Pfade nachziehen: Aktuelle Position zeigt noch auf den alten Eintrag.
        if (host.book == oldFile) {
            host.book = newFile
        }
        if (host.chapter != null && host.chapter!!.parentFile == oldFile) {
            host.chapter = File(newFile, host.chapter!!.name)
        }
        if (host.chapter == oldFile) {
            host.chapter = newFile
        }
        if (updateSelection) {
            // Offene Seite liegt jetzt unter dem neuen Pfad – Editor nachziehen
            val renamedEntry = entry!!
            // Re-roots the page's path below oldFile under newFile. For example, /v/Buch/K/s.md
            // with oldFile /v/Buch and newFile /v/Neu becomes /v/Neu/K/s.md. The entry is then
            // re-read from disk, or passed on as null if no page matches.
            val movedFile =
                File(newFile.absolutePath + renamedEntry.markdownFile.absolutePath.removePrefix(oldFile.absolutePath))
            val movedEntry: PageEntry? =
                NotebookFiles.listPages(movedFile.parentFile!!).firstOrNull { it.markdownFile == movedFile }
            host.activity.onPageMoved(renamedEntry.markdownFile, movedEntry)
        }
    }
}
