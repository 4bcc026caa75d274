/*
 * Performs one MainActivity update per run, picked by kind: resuming input with a pen refresh,
 * saving the page, relaying out the editor, fitting zoom to the page host, or scrolling to the
 * editor's home position. Unknown kinds relay out the editor.
 */
package app.editor

import io.github.ixlevel.ui.MainActivity

class ActionRunnable2(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                activity.inputPaused = false
                activity.updateInkPen()
            }
            1 -> {
                activity.savePage()
            }
            2 -> activity.updateEditorLayout()
            3 -> {
                // Skipped until the host is laid out, so fitZoom never gets a zero width.
                if (activity.pageHost.width > 0) {
                    activity.setZoom(
                        activity.editor.fitZoom(activity.pageHost.width),
                        null, null
                    )
                }
            }
            6 -> {
                if (activity.editor.width > 0) {
                    activity.pageOpened = false
                    val home = activity.editor.homeScrollX
                    activity.scroll.hscroll.scrollTo(home, 0)
                }
            }
            4 -> activity.updateInkPen()
            5 -> activity.updateInkPen()
            else -> activity.updateEditorLayout()
        }
    }
}
