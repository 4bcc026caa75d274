/*
 * Runs one small deferred task chosen by kind against target, which must have the type that kind
 * expects or the cast throws. Kinds cover purging old trash under a folder, clearing a StrokeView,
 * unlocking panning, rerunning a search with the box's text, invalidating a view, or calling
 * RawInputReader.a.
 */
package app.editor

import android.view.View
import app.notes.purgeOldTrash
import com.vallezo.android.sdk.extension.invalidateView
import com.vallezo.android.sdk.pen.RawInputReader
import io.github.ixlevel.ui.MainActivity
import java.io.File

class TaskRunnable(
    private val kind: Int,
    private val target: Any
) : Runnable {

    constructor(activity: MainActivity, rootDir: File) : this(0, rootDir)

    override fun run() {
        when (kind) {
            0 -> {
                // best effort: failures are ignored
                try {
                    purgeOldTrash(target as File)
                } catch (e: Throwable) {
                }
            }
            1 -> (target as StrokeView).clear()
            2 -> (target as ZoomScrollView).panLocked = false
            3 -> (target as SearchDialog).search((target as SearchDialog).searchBox.text.toString())
            5 -> invalidateView(target as View)
            else -> RawInputReader.a(target as RawInputReader)
        }
    }
}
