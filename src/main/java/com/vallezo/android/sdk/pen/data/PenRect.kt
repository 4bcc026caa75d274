/*
 * Keeps two lists of integer rectangles, limit and exclude, that can be combined with another
 * PenRect or moved through a Matrix. merge appends the other instance's rectangles to both lists.
 * applyMatrix rebuilds each list from the mapped rectangles and drops any that map to null.
 */
package com.vallezo.android.sdk.pen.data

import android.graphics.Matrix
import android.graphics.Rect
import com.vallezo.android.sdk.extension.mapRect
import java.util.ArrayList

class PenRect {
    var limitRectList: MutableList<Rect> = ArrayList<Rect>()
    var excludeRectList: MutableList<Rect> = ArrayList<Rect>()

    fun merge(penRect: PenRect) {
        // The other instance's Rect objects are added as they are, so both instances refer to the
        // same rectangles.
        limitRectList.addAll(penRect.limitRectList)
        excludeRectList.addAll(penRect.excludeRectList)
    }

    fun applyMatrix(m: Matrix?) {
        // A null or identity matrix leaves both lists, and their identity, unchanged.
        if (m == null || m.isIdentity) {
            return
        }
        val mappedLimitRectList: MutableList<Rect> = ArrayList<Rect>()
        val limitIterator: Iterator<Rect> = limitRectList.iterator()
        while (limitIterator.hasNext()) {
            val mappedRect: Rect? = m.mapRect(limitIterator.next())
            // Rectangles that map to null are dropped, so the list can get shorter.
            if (mappedRect != null) {
                mappedLimitRectList.add(mappedRect)
            }
        }
        // A new list is assigned, so anyone still holding the old list keeps the unmapped
        // rectangles.
        limitRectList = mappedLimitRectList.toMutableList()

        val mappedExcludeRectList: MutableList<Rect> = ArrayList<Rect>()
        val excludeIterator: Iterator<Rect> = excludeRectList.iterator()
        while (excludeIterator.hasNext()) {
            val mappedRect: Rect? = m.mapRect(excludeIterator.next())
            if (mappedRect != null) {
                mappedExcludeRectList.add(mappedRect)
            }
        }
        excludeRectList = mappedExcludeRectList.toMutableList()
    }
}
