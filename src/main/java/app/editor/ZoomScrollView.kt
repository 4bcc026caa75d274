/*
 * Two-axis scroller: a vertical ScrollView holding a horizontal scroller that wraps the editor. It
 * shares panLocked, baseZoom, zoom and focus with its ZoomScaleListener, which updates them during
 * a pinch.
 */
package app.editor

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import io.github.ixlevel.ui.MainActivity
import kotlin.math.roundToInt

class ZoomScrollView(activity: MainActivity, val editor: InkNoteView, val controller: EditorController) : ScrollView(activity) {
    val hscroll: HorizontalScrollView = StylusPassthroughScrollView(activity)
    private val scaleDetector = ScaleGestureDetector(activity, ZoomScaleListener(this))
    var panLocked = false
    var baseZoom = 1f
    var zoom = 1f
    var focusX = 0f
    var focusY = 0f
    var eink = false
        set(value) {
            field = value
            isSmoothScrollingEnabled = !value
            hscroll.isSmoothScrollingEnabled = !value
        }

    init {
        isFillViewport = true
        overScrollMode = OVER_SCROLL_NEVER
        hscroll.overScrollMode = OVER_SCROLL_NEVER
        hscroll.isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = true
        hscroll.addView(editor, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        addView(hscroll, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    fun scrollPage(down: Boolean) {
        // Scrolls 88% of the visible height, so a view 1000 px tall moves 880 px.
        val distance = (height * 0.88f).roundToInt() * (if (down) 1 else -1)
        if (eink) scrollBy(0, distance) else smoothScrollBy(0, distance)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Finger events feed the detector both here and in onTouchEvent, since once intercepted
        // they arrive only through onTouchEvent.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) scaleDetector.onTouchEvent(event)
        // A locked pan or a multi-finger gesture is taken from the editor. Stylus input is never
        // intercepted, so it always reaches the editor.
        return if (panLocked || (event.pointerCount >= 2 && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER)) true
        else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) false
        else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) scaleDetector.onTouchEvent(event)
        // While a pinch is running, events are consumed without scrolling.
        return if (panLocked || event.pointerCount >= 2) true else super.onTouchEvent(event)
    }
}
