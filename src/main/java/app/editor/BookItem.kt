/*
 * Wraps a Book as a browser entry whose equals and hashCode delegate to the wrapped book, so equal
 * books give equal items.
 */
package app.editor

import app.notes.Book

class BookItem(val book: Book) : BrowserItem() {
    override fun toString(): String {
        return "B(b=" + book + ")"
    }

    override fun hashCode(): Int {
        return book.hashCode()
    }

    override fun equals(other: Any?) = this === other || other is BookItem &&
        book == other.book
}
