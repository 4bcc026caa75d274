package app.editor

import app.notes.Stroke

/**
 * One ink or sticky-note change for undo: the strokes before and after it, and the notes (id to
 * Markdown) before and after it, or null when the notes did not change.
 */
class IndexState(
    val before: List<Stroke>,
    val after: List<Stroke>,
    val notesBefore: Map<String, String>?,
    val notesAfter: Map<String, String>?
) : IndexBase()
