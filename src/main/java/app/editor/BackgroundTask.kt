package app.editor

import io.github.ixlevel.ui.MainActivity
import reactive.DisposingObserver
import reactive.SubscriptionHolder
import tasklog.MathUtils2
import tasks.TaskQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

/** Runnable shared by several callers; [mode] selects the job run on [target]. */
class BackgroundTask(val mode: Int, val target: Any?) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Reloads the workspace, refreshes the library if visible and schedules itself again.
                val activity = target as MainActivity
                activity.reloadIfChanged()
                if (activity.libraryOpen || activity.isWideScreen()) activity.library.refresh()
                // Re-posting itself keeps this repeating every 2500 ms for as long as it stays
                // queued on the handler.
                activity.handler.postDelayed(this, 2500)
            }
            1 -> while (true) {
                // Runs queued tasks until none is left; a failing task hands the loop to a new executor thread.
                val runner = target as TaskQueue
                // Tasks are taken under the runner's lock; a null task ends the loop and the
                // thread.
                val task = synchronized(runner) { runner.nextTask() } ?: return
                val queue = task.queue!!
                val loggable = TaskQueue.logger.isLoggable(Level.FINE)
                // startNs is read only when logging is enabled, so -1 is never used in a duration.
                val startNs: Long
                if (loggable) {
                    startNs = System.nanoTime()
                    MathUtils2.log(task, queue, "starting")
                } else {
                    startNs = -1L
                }
                try {
                    TaskQueue.runTask(runner, task)
                } catch (e: Throwable) {
                    try {
                        (runner.backend.executor as ThreadPoolExecutor).execute(this)
                        throw e
                    } finally {
                        // The failure is logged even if resubmission itself throws.
                        if (loggable) {
                            MathUtils2.log(task, queue, MathUtils2.formatDuration(System.nanoTime() - startNs) + "failed a run in ")
                        }
                    }
                }
                if (loggable) {
                    MathUtils2.log(task, queue, MathUtils2.formatDuration(System.nanoTime() - startNs) + "finished run in ")
                }
            }
            2 -> {
                // Completes the downstream observer, then disposes the upstream.
                val observer = target as DisposingObserver
                // The finally block disposes the upstream even when onComplete throws.
                try {
                    observer.downstream.onComplete()
                } finally {
                    observer.upstream.dispose()
                }
            }
            else -> (target as SubscriptionHolder).subscription.dispose()
        }
    }
}
