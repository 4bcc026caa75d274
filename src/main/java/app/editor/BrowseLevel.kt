package app.editor

/** What the library lists: the books, one book's chapters, or one chapter's pages. */
enum class BrowseLevel { BOOKS, CHAPTERS, PAGES }
