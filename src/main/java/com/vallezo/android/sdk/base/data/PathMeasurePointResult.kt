/*
 * Mutable result holding a point on a path and where it was measured.
 */
package com.vallezo.android.sdk.base.data

class PathMeasurePointResult {
    var point: TouchPoint = TouchPoint.empty
    var direction: Float = 0f
    var totalLength: Float = 0f
    var currentLength: Float = 0f
    var segmentIndex: Int = 0
}
