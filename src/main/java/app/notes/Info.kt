/*
 * Stores a trashed item's fields as given, and path returns original.
 */
package app.notes

/** Metadaten eines gelöschten Eintrags. */
data class Info(val kind: NoteKind, @JvmField val name: String, val original: String, val deletedAt: Long,
                val level: Int, val background: String?) {
    val path: String get() = original
}
