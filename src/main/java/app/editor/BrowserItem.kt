package app.editor

/** One row of the library: a book, a chapter or a page. */
sealed class BrowserItem
