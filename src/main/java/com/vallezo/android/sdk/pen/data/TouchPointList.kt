package com.vallezo.android.sdk.pen.data

import com.vallezo.android.sdk.data.note.TouchPoint

/**
 * The pen points of one raw-input batch, in arrival order.
 */
class TouchPointList(val points: MutableList<TouchPoint> = ArrayList()) {
    fun add(point: TouchPoint) {
        points.add(point)
    }

    fun size(): Int = points.size
}
