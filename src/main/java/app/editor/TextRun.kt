package app.editor

import app.notes.Block

class TextRun(
    val start: Int,
    @JvmField val end: Int,
    @JvmField val block: Block,
    val signature: String
) {
    var parts: Any = emptyList<Any?>()
    /**
     * Starts as the same object as parts; assigning parts later leaves this unchanged.
     */
    var cachedValue: Any = parts
    @JvmField var height: Float = 0f
    @JvmField var width: Float = 0f
    @JvmField var ascent: Float = 0f
}
