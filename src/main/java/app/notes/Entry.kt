package app.notes

import java.io.File

/** Eintrag im Papierkorb: Ordner [dir] und Metadaten [info]. */
data class Entry(val dir: File, val info: Info)
