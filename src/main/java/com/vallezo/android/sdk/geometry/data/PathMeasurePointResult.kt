/*
 * Mutable holder for a point on a measured path, starting at TouchPoint.empty with all numbers
 * zero.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.base.data.TouchPoint

class PathMeasurePointResult {
    var  point: TouchPoint = TouchPoint.empty

    // horizontal tangent angle
    var direction: Float = 0f

    var currentLength: Float = 0f

    var totalLength: Float = 0f

    var segmentIndex: Int = 0
}
