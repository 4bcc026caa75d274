package app.notes

/** A note: its text, paper, size, position, rotation, flags and strokes. */
class Note(
    val id: String,
    var text: String,
    var paper: NoteUtils,
    var width: Float,
    var height: Float,
    var offsetX: Float,
    var offsetY: Float,
    var rotation: Int,
    var modified: Boolean,
    var scale: Float,
    var strokes: MutableList<ByteArray>
) {
    /**
     * Defaults: empty text, dotted paper, width 560, offsetX 220, scale 200, unmodified, no
     * strokes.
     */
    constructor(id: String) : this(id, "", ColorPreset.DOTTED, 560f, 0f, 220f, 0f, 0, false, 200f, mutableListOf())
}
