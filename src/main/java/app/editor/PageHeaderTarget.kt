package app.editor

import app.notes.LineHit

/**
 * A list row holding a LineHit as its header.
 */
class PageHeaderTarget(val header: LineHit) : ListRow()
