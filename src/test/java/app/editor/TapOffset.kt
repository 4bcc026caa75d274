package app.editor

import android.widget.TextView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextView

/**
 * Robolectric's legacy graphics, the only ones on Linux Arm, can't map a point back to a text offset:
 * a test taps at [offset], and the text view reports that offset for the tap's point.
 */
@Implements(TextView::class)
class TapOffset : ShadowTextView() {
    @Implementation
    fun getOffsetForPosition(x: Float, y: Float): Int = offset

    companion object {
        @JvmStatic
        var offset = 0
    }
}
