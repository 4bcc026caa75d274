package app.editor

import app.notes.Block

class TextRun(
    val start: Int,
    @JvmField val end: Int,
    @JvmField val block: Block,
    val signature: String
) {
    var image: Any = emptyList<Any?>()
    /**
     * Starts as the same object as image; assigning image later leaves this unchanged.
     */
    var cachedValue: Any = image
    @JvmField var height: Float = 0f
    @JvmField var imageHeight: Float = 0f
    @JvmField var topGap: Float = 0f
}
