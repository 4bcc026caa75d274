/*
 * Converts a base-package TouchPoint into a new note TouchPoint by copying its coordinates,
 * pressure, size, tilt and timestamp.
 */
package com.vallezo.android.sdk.utils.kt

import com.vallezo.android.sdk.data.note.TouchPoint

object TouchPointUtils {
    fun com.vallezo.android.sdk.base.data.TouchPoint.toNoteTouchPoint(): com.vallezo.android.sdk.data.note.TouchPoint {
        // Needed because inside apply, this refers to the new note point.
        val point = this
        return com.vallezo.android.sdk.data.note.TouchPoint().apply {
            x = point.x
            y = point.y
            pressure = point.pressure
            size = point.size
            tiltX = point.tiltX
            tiltY = point.tiltY
            timestamp = point.timestamp
        }
    }
}
