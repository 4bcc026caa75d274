/*
 * Pinch zoom for the editor inside a ZoomScrollView. On begin it locks panning, stores the editor
 * zoom as baseZoom, resets the relative zoom to 1 and pivots on the focus in content coordinates.
 * onScale keeps the absolute zoom between 0.4 and 3.5 (with baseZoom 2, the relative range is 0.2
 * to 1.75) and previews it through view scaling, except on e-ink. On end the preview is undone and
 * only changes above 4% are applied.
 */
package app.editor

import android.view.ScaleGestureDetector
import kotlin.math.abs

class ZoomScaleListener(private val view: ZoomScrollView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        view.panLocked = true
        view.baseZoom = view.editor.zoom
        view.zoom = 1f
        view.focusX = detector.focusX + view.hscroll.scrollX
        view.focusY = detector.focusY + view.scrollY
        view.editor.pivotX = view.focusX
        view.editor.pivotY = view.focusY
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        view.zoom = (view.zoom * detector.scaleFactor).coerceIn(0.4f / view.baseZoom, 3.5f / view.baseZoom)
        if (!view.eink) {
            view.editor.scaleX = view.zoom
            view.editor.scaleY = view.zoom
        }
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        view.editor.scaleX = 1f
        view.editor.scaleY = 1f
        if (abs(view.zoom - 1f) > 0.04f) {
            view.controller.activity.setZoom(view.baseZoom * view.zoom, view.focusX - view.hscroll.scrollX, view.focusY - view.scrollY)
        }
        view.post(TaskRunnable(2, view))
    }
}
