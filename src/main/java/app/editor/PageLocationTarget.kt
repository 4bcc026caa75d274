package app.editor

import S.PageEntry

/**
 * A list row made of a page, which may be null, and a location string.
 */
class PageLocationTarget(val page: PageEntry?, val where: String) : ListRow()
