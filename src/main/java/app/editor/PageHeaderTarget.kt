package app.editor

import app.notes.LineHit

/**
 * A list row holding a LineHit, a matching line, as its hit.
 */
class PageHeaderTarget(val hit: LineHit) : ListRow()
