package app.notes

import java.io.File

/**
 * grandparentFile and directory throw NullPointerException when md has no parent or grandparent,
 * such as a bare relative file name.
 */
data class PageEntry(
    val title: String,                                                          // Angezeigter Titel = Seitenname
    val md: File,                                                                  // Markdown-Datei der Seite
    val level: Int = 0,                                                           // Stammbaum-Tiefe (0 = oberste Ebene)
    val conflicts: List<File> = emptyList()                                         // Konflikt-Kopien dieser Seite
) {
    /** Der Ordner über dem Seiten-Ordner. */
    val grandparentFile: File
        get() = md.parentFile!!.parentFile!!

    /** Der Seiten-Ordner. */
    val directory: File
        get() = md.parentFile!!

    /** Pinsel-Datei zur Markdown-Datei. */
    val sidecarFile: File
        get() = NotebookFiles.inkFile(md)

    val markdownFile: File get() = md
    val file: File get() = md
    val inkFile: File get() = sidecarFile
    val siblingFiles: File get() = sidecarFile
    val dir: File get() = directory
    val extras: List<File> get() = conflicts
    val depth: Int get() = level
    fun book(): File = grandparentFile
    fun chapter(): File = directory
}
