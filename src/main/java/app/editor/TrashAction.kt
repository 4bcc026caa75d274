/*
 * Moves a book, chapter or page into a new folder under .papierkorb in the vault root. Beside it,
 * eintrag.json records the kind, name, original relative path and deletion time in seconds. For
 * pages it also records the indent level and any background taken from the owning folder's
 * metadata. A page brings its ink file and zettel folder along when they exist. When refresh is
 * set, the activity is told the page no longer has a location.
 */
package app.editor

import app.notes.NoteKind
import app.notes.NoteUtils
import app.notes.NotebookFiles
import app.notes.PageEntry
import java.io.File

internal class TrashAction(
    private val root: File,
    private val tag: NoteKind,
    private val path: File,
    private val refresh: Boolean,
    private val host: FileBrowserView,
    private val entry: PageEntry?
) : () -> Unit {
    override fun invoke() {
        val rel: File? = path.absoluteFile.relativeToOrNull(root.absoluteFile)
        // The recorded original path is relative to the vault root whenever a relative path can be
        // computed.
        val relative: String = if (rel != null) rel.getPath() else path.getPath()

        // Papierkorb-Verzeichnis im Vault-Stamm: <Löschzeit>-<Name>, bei Kollision
        // um -2, -3, … ergänzt.
        val label: String = if (tag === NoteKind.PAGE) path.getName().removeSuffix(".md") else path.getName()
        val now: Long = System.currentTimeMillis() / 1000L
        val base = now.toString() + "-" + NotebookFiles.sanitizeName(label)
        var suffix = 2
        var dirName = base
        // If "<now>-Notiz" is taken, "<now>-Notiz-2" and then "<now>-Notiz-3" are tried until one
        // is free.
        while (File(File(root, ".papierkorb"), dirName).exists()) {
            dirName = base + "-" + suffix
            suffix++
        }
        val trash = File(File(root, ".papierkorb"), dirName)
        trash.mkdirs()
        var level = 0
        var background: String? = null
        if (tag === NoteKind.PAGE) {
            // Seite mitsamt Tinte und Zettel-Ordner.
            val owner = path.getParentFile()
            if (owner != null) {
                // Level and background are looked up by the page name without ".md", defaulting to
                // level 0 and no background.
                val owning = NotebookFiles.loadMeta(owner)
                val lvl = owning.levels[label]
                level = if (lvl != null) lvl else 0
                background = owning.backgrounds[label]
            }
            NoteUtils.moveFile(path, File(trash, path.getName()))
            val ink = NotebookFiles.inkFile(path)
            if (ink.exists()) {
                NoteUtils.moveFile(ink, File(trash, ink.getName()))
            }
            val notes = NotebookFiles.zettelDir(path)
            if (notes.isDirectory) {
                NoteUtils.moveFile(notes, File(trash, notes.getName()))
            }
        } else {
            // Buch- oder Kapitelordner.
            NoteUtils.moveFile(path, File(trash, path.getName()))
        }
        val backgroundValue = background
        val trailer: MutableList<Pair<String, String>> = mutableListOf(
            Pair("kind", NoteUtils.quoteString(tag.tag)), Pair("name", NoteUtils.quoteString(label)),
            Pair("original", NoteUtils.quoteString(relative)), Pair("deleted_at", now.toString()),
            Pair("level", level.toString())
        )
        // The background key is written only when the owning metadata had a background for this
        // page.
        if (backgroundValue != null) {
            trailer.add(Pair("background", NoteUtils.quoteString(backgroundValue)))
        }
        val content: ByteArray = NoteUtils.toJsonObject(trailer, 0).toByteArray(Charsets.UTF_8)
        NotebookFiles.writeAtomically(File(trash, "eintrag.json"), content)
        if (refresh) {
            host.activity.onPageMoved(entry!!.markdownFile, null)
        }
    }
}
