package app.editor

import io.github.ixlevel.ui.MainActivity
import kotlin.math.roundToInt

class ScrollRunnable2(
    private val activity: MainActivity
    ,
    private val y: Int,
    private val margin: Float,
    private val scale: Float,
    private val x: Int,
    private val margin1: Float
) : Runnable {
    override fun run() {
        // Keeps the point at y + margin in place under the new scale; for example, y 100, margin
        // 20 and scale 2 give 220. Negative results clamp to 0.
        val newY =
            ((y + margin) * scale - margin).roundToInt()
        activity.scroll.scrollTo(0, if (newY < 0) 0 else newY)
        val newX =
            ((x + margin1) * scale - margin1).roundToInt()
        activity.scroll.hscroll.scrollTo(if (newX < 0) 0 else newX, 0)
    }
}
