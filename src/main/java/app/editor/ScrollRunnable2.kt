package app.editor

import io.github.ixlevel.ui.MainActivity
import kotlin.math.roundToInt

class ScrollRunnable2(
    private val activity: MainActivity
    ,
    private val y: Int,
    private val focusY: Float,
    private val factor: Float,
    private val x: Int,
    private val focusX: Float
) : Runnable {
    override fun run() {
        // Keeps the point at y + focusY in place under the zoom factor; for example, y 100, focusY
        // 20 and factor 2 give 220. Negative results clamp to 0.
        val newY =
            ((y + focusY) * factor - focusY).roundToInt()
        activity.scroll.scrollTo(0, if (newY < 0) 0 else newY)
        val newX =
            ((x + focusX) * factor - focusX).roundToInt()
        activity.scroll.hscroll.scrollTo(if (newX < 0) 0 else newX, 0)
    }
}
