package app.notes

import java.io.File

/** Eintrag im Papierkorb: Ordner [dir] und Metadaten [info]. */
data class LibraryEntry(val dir: File, @JvmField val info: Info)
