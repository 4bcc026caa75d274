package app.editor

import app.notes.LibraryEntry

internal class ListCallback(val list: List<LibraryEntry>) : () -> Any? {
    override fun invoke(): Any? {
        // Deletes each entry's dir in list order.
        for (h in list) h.dir.deleteRecursively()
        return Unit
    }
}
