package app.notes

/** A matching page with its book and chapter. */
data class PageHit(val page: PageEntry, val book: String, val chapter: String)
