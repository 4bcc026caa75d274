/*
 * Main-thread runnable chosen by kind. Kind 0 receives the image bounds read by MainTask, records
 * the size, clears the pending-load marker and notifies the callback. The other kind turns a batch
 * of pen samples with pressures into one stroke, converted to note coordinates, and commits it
 * through the editor.
 */
package app.editor

import android.graphics.BitmapFactory
import app.notes.PenType
import app.notes.PressurePoint
import io.github.ixlevel.ui.MainActivity
import widgets.ToolType

class PostTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val key = first as String
                val s = second as ImageSize
                val opts = third as BitmapFactory.Options
                SharedResources.imageSizes[key] = s
                SharedResources.pendingLoads.remove("i:$key")
                // When the bounds could not be read, outWidth is not positive, so the clamped 1 by
                // 1 size is stored but the callback is skipped.
                if (opts.outWidth > 0) (fourth as ThumbnailCallback).onLoaded()
            }

            else -> { // first = bridge; second = xs; third = ys; fourth = ps
                val bridge = first as OnyxPenBridge
                val xs = second as FloatArray
                val ys = third as FloatArray
                val ps = fourth as FloatArray
                val editor = (bridge.sink.owner as MainActivity).editor
                // Nothing happens without samples or while the editor is in another mode; ps is
                // indexed like xs, so it needs at least as many entries.
                if (xs.isNotEmpty() && editor.mode == EditMode.NONE) {
                    val (ox, oy) = editor.noteOffset()
                    editor.penType = if (editor.tool == ToolType.MARKER) PenType.MARKER else editor.loadPenType()
                    val pts = editor.currentPoints
                    pts.clear()
                    for (i in xs.indices) {
                        val (nx, ny) = editor.viewToNote(xs[i] + ox, ys[i] + oy)
                        pts.add(PressurePoint(nx, ny, ps[i]))
                    }
                    editor.mode = EditMode.DRAW
                    editor.commitStroke(editor.inkOffset())
                }
            }
        }
    }
}
