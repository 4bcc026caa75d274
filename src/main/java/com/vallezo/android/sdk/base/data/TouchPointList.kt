package com.vallezo.android.sdk.base.data

/**
 * One stroke segment: its points in drawing order.
 */
class TouchPointList(val points: List<TouchPoint>) {
    fun size(): Int = points.size
}
