package app.notes

/** One matching line: where it lives and what it says. */
data class LineHit(val page: PageEntry, val book: String, val line: Int, val text: String, val inNote: Boolean)
