package app.editor

import android.view.View
import androidx.lifecycle.d_2
import androidx.lifecycle.l_2
import app.notes.purgeOldTrash
import com.vallezo.android.sdk.extension.a
import com.vallezo.android.sdk.pen.RawInputReader
import io.github.ixlevel.ui.MainActivity
import java.io.File

class TaskRunnable(
    private val kind: Int,
    private val target: Any
) : Runnable {

    /**
     * The activity is not stored; this always builds a kind-0 task that purges trash under
     * rootDir.
     */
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
            // Searches whatever the box holds when the task runs, not when it was posted.
            3 -> (target as SearchDialog).search((target as SearchDialog).searchBox.text.toString())
            4 -> {
                val owner = target as l_2
                // ON_PAUSE is sent only when b is 0; that step also sets c.
                if (owner.b == 0) {
                    owner.c = true
                    owner.f.a(d_2.ON_PAUSE)
                }
                // ON_STOP needs a at 0 and c set, so it can follow the ON_PAUSE sent just above in
                // the same run.
                if (owner.a == 0 && owner.c) {
                    owner.f.a(d_2.ON_STOP)
                    owner.d = true
                }
            }
            5 -> a(target as View)
            else -> RawInputReader.a(target as RawInputReader)
        }
    }
}
