/*
 * A ListRow subtype that carries only a title string.
 */
package app.editor

class TitledNotice(val title: String) : ListRow()
