package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint
import java.util.UUID

/**
 * 辅助线
 * 目前只支持图形的辅助线
 */
class Guideline(
        val shapeId: String, // 只支持图形的辅助线
        start: TouchPoint,
        end: TouchPoint,
        var id: String = UUID.randomUUID().toString()
) : TouchPointPair(start, end) {


    // 是否是图形的辅助线（目前只支持图形的辅助线）
    var isShapeGuideLine = true


    //是否支持水平方向的吸附
    var supportHorizontalAlignment = true

    //是否支持竖直方向的吸附
    var supportVerticalAlignment = true

    /**
     * Equality uses only id, so guidelines with identical points and shapeId differ unless their
     * ids match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Guideline) {
            return false
        }
        return this.id == other.id
    }
}
