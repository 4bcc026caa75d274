package app.notes

/** A backlink: the page it comes from and the line that holds the link. */
data class Backlink(
    val from: PageEntry,     // the page that links here
    val book: String,        // its book
    val chapter: String,     // its chapter
    val line: Int,           // line of the link in the page
    val snippet: String,     // that line's text
)
