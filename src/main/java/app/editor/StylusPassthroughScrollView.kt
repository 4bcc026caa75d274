/*
 * Horizontal scroller that never intercepts touches whose first pointer is a stylus, so the stylus
 * reaches the child.
 */
package app.editor

import android.content.Context
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class StylusPassthroughScrollView(context: Context) : HorizontalScrollView(context) {
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && super.onInterceptTouchEvent(event)
}
