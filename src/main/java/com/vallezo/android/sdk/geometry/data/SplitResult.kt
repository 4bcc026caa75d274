/*
 * Collects the point segments produced by a split into two groups: pieces that are kept and pieces
 * to remove. Each group can be read as raw point lists or wrapped in TouchPointList objects. Empty
 * segments are ignored when added.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import com.vallezo.android.sdk.base.data.TouchPoint
import com.vallezo.android.sdk.base.data.TouchPointList

class SplitResult {
    private val splitSegmentList = mutableListOf<List<TouchPoint>>()

    private val removeSegmentList = mutableListOf<List<TouchPoint>>()

    fun addRemoveSegment(points: List<TouchPoint>) {
        if (points.isEmpty()) {
            return
        }
        removeSegmentList.add(points)
    }

    fun addSplitSegment(points: List<TouchPoint>) {
        if (points.isEmpty()) {
            return
        }
        splitSegmentList.add(points)
    }

    /**
     * Returns the backing list itself, so later adds show through a list already returned.
     */
    fun getRemoveSegmentList(): List<List<TouchPoint>> {
        return removeSegmentList
    }

    fun getRemoveTouchPointLists(): List<TouchPointList> {
        return removeSegmentList.map {
            TouchPointList(it)
        }
    }

    fun getSplitSegmentList(): List<List<TouchPoint>> {
        return splitSegmentList
    }

    fun getSplitTouchPointLists(): List<TouchPointList> {
        return splitSegmentList.map {
            TouchPointList(it)
        }
    }

    /**
     * Builds a new result whose segments hold each point passed through tp.transform(matrix). The
     * lists of this instance stay unchanged.
     */
    fun transform(matrix: Matrix): SplitResult {
        val result = com.vallezo.android.sdk.geometry.data.SplitResult()
        val transformedSegmentList = splitSegmentList.map { seg -> seg.map { tp -> tp.transform(matrix) } }
        val transformedRemoveSegmentList = removeSegmentList.map { seg -> seg.map { tp -> tp.transform(matrix) } }
        result.splitSegmentList.addAll(transformedSegmentList)
        result.removeSegmentList.addAll(transformedRemoveSegmentList)
        return result
    }
}
