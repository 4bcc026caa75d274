/*
 * Wraps a PageEntry as a browser entry whose equals and hashCode follow the wrapped page.
 */
package app.editor

import app.notes.PageEntry

class PageItem(val page: PageEntry) : BrowserItem() {
    override fun toString(): String {
        return "P(p=" + page + ")"
    }

    override fun hashCode(): Int {
        return page.hashCode()
    }

    override fun equals(other: Any?) = this === other || other is PageItem &&
        page == other.page
}
