package com.vallezo.android.sdk.base.lite.utils

import com.vallezo.android.sdk.base.data.TouchPoint
import kotlin.math.cos
import kotlin.math.sin

object GeometryUtils {
    /**
     * A new point: p turned about center by rad (radians); time and pressure carry over.
     */
    fun rotationTransform(p: TouchPoint, center: TouchPoint, rad: Float): TouchPoint {
        return TouchPoint(
            (p.x - center.x) * cos(rad) - (p.y - center.y) * sin(rad) + center.x,
            (p.x - center.x) * sin(rad) + (p.y - center.y) * cos(rad) + center.y
        ).also {
            it.timestamp = p.timestamp
            it.pressure = p.pressure
        }
    }
}
