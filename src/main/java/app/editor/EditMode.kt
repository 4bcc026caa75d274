package app.editor

/**
 * What the editor's current touch gesture does. The direct pen hands over batches only while it is
 * NONE.
 */
enum class EditMode { NONE, DRAW, ERASE, LASSO, DRAG, NOTE, ROTATE, RESIZE, RULER, TAP }
