package app.notes

/** A note: its text, paper, position, width, rotation, anchor line, kind, height and strokes. */
class Note(
    val id: String,
    var text: String,
    var paper: NoteColor,
    var x: Float,
    var y: Float,
    var width: Float,
    var angle: Float,
    var line: Int,
    var handwritten: Boolean,
    var height: Float,
    var strokes: MutableList<Stroke>
) {
    /**
     * Defaults: empty text, yellow paper, x 560, width 220, height 200, a text note on line 0
     * without strokes.
     */
    constructor(id: String) : this(id, "", ColorPreset.DOTTED, 560f, 0f, 220f, 0f, 0, false, 200f, mutableListOf())

    var color: NoteColor
        get() = paper
        set(value) { paper = value }

    var lineOffset: Float
        get() = y
        set(value) { y = value }
}
