/*
 * Deferred scroll. Mode 0 scrolls vertically to an absolute offset; any other mode scrolls
 * horizontally by a relative amount.
 */
package app.editor

import io.github.ixlevel.ui.MainActivity

class ScrollRunnable(private val activity: MainActivity, private val offset: Int, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.scroll.scrollTo(0, offset)
            else -> activity.scroll.hscroll.scrollBy(offset, 0)
        }
    }
}
