package app.common

import app.notes.LibraryEntry

/** Confirmed action on a trash entry; kind 10 deletes the entry for good. */
class RepoEntryConsumer(private val kind: Int, private val entry: LibraryEntry) : () -> Unit {
    override fun invoke() {
        entry.dir.deleteRecursively()
    }
}
