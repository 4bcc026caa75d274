package app.editor

import io.github.ixlevel.ui.MainActivity

/** Runnable shared by several callers; [mode] selects the job run on [target]. */
class BackgroundTask(val mode: Int, val target: Any?) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Reloads the workspace, refreshes the library if visible and schedules itself again.
                val activity = target as MainActivity
                activity.reloadIfChanged()
                if (activity.libraryOpenFlag || activity.isWideScreen()) activity.library.reload()
                // Re-posting itself keeps this repeating every 2500 ms for as long as it stays
                // queued on the handler.
                activity.handler.postDelayed(this, 2500)
            }
        }
    }
}
