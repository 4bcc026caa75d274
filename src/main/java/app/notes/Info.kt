package app.notes

/** Metadaten eines gelöschten Eintrags. */
data class Info(val kind: NoteKind, val name: String, val original: String, val deletedAt: Long,
                val level: Int, val background: String?)
