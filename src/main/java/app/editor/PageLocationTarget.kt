package app.editor

import app.notes.PageEntry

/**
 * A list row made of a page and a location string.
 */
class PageLocationTarget(val page: PageEntry, val where: String) : ListRow()
