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
    val conflicts: List<PageEntry> = emptyList()                                     // Konflikt-Kopien dieser Seite
) {
    /** Der Ordner über dem Seiten-Ordner. */
    val grandparentFile: File
        get() = md.parentFile!!.parentFile!!

    /** Der Seiten-Ordner. */
    val directory: File
        get() = md.parentFile!!

    /** Pinsel-Datei zur Markdown-Datei. */
    val sidecarFile: File
        get() = inkFile(md)
}
