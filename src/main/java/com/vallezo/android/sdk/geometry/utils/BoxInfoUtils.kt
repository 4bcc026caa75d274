/*
 * Builds android.graphics.Matrix transforms between the scaled, visible coordinates of a BoxInfo
 * and its unscaled box coordinates, for the box itself, its noteInfo page and its contentInfo. It
 * also rotates a BoxInfo in place. normalizeMatrix is the base map from visible to unscaled
 * coordinates, and renderMatrix, contentRenderMatrix and the RectF mapping helpers are its
 * inverses or build on it. A null BoxInfo or a missing contentInfo gives an identity matrix.
 * BoxInfo.rotate reassigns fields on the box and on its noteInfo and contentInfo, and returns the
 * matrix that moves the old layout to the new one.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.base.lite.extension.rotate
import com.vallezo.android.sdk.base.lite.extension.rotatedSize
import com.vallezo.android.sdk.extension.invertMatrix
import com.vallezo.android.sdk.extension.offsetToOrigin
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.scaleRect

object BoxInfoUtils {

    fun BoxInfo.contentNormalizeMatrix(): Matrix {
        // Without contentInfo the identity matrix is returned. Otherwise the content's normalize
        // matrix is applied first, then the matrix that rotate returns for a copy of contentInfo
        // turned back by its own rotation.
        val contentInfo = this.contentInfo ?: return Matrix()
        val renderMatrix = Matrix()
        renderMatrix.postConcat(normalizeMatrix(contentInfo))
        renderMatrix.postConcat(contentInfo.copy().rotate(-contentInfo.rotation))
        return renderMatrix
    }

    fun BoxInfo.contentRenderMatrix(): Matrix {
        return contentNormalizeMatrix().invertMatrix()
    }

    fun BoxInfo.getRotatedMatrix(): Matrix {
        val info = this.copy()
        info.rotate(-this.rotation)
        // The copy is first turned back to zero rotation, and the matrix for turning it forward
        // again is returned, which maps the unrotated layout to the rotated one.
        return info.rotate(this.rotation)
    }

    fun BoxInfo.getTargetRotation(degree: Float): Float {
        // Adds 360 before the modulo so that negative degrees wrap: rotation 0 with degree -90
        // gives 270, and rotation 270 with degree 180 gives 90. Kotlin's % keeps the sign of the
        // dividend, so a sum below zero stays negative.
        return (this.rotation + 360F + degree) % 360F
    }

    fun BoxInfo.getUnRotatedMatrix(): Matrix {
        return this.copy().rotate(-this.rotation)
    }

    fun RectF.mapToPageDisplayRectF(virtualPageBoxInfo: BoxInfo): RectF {
        val target = this.copy()
        // Applies only the page noteInfo's scale, with no translation; a missing noteInfo leaves
        // the rect unchanged.
        notePageRenderMatrix(virtualPageBoxInfo.noteInfo).mapRect(target)
        return target
    }

    fun RectF.mapToScreenRectF(virtualPageBoxInfo: BoxInfo): RectF {
        val target = this.copy()
        BoxInfoUtils.renderMatrix(virtualPageBoxInfo).mapRect(target)
        return target
    }

    fun normalizeMatrix(boxInfo: BoxInfo?): Matrix {
        boxInfo ?: return Matrix()
        return Matrix().apply {
            // Shifts visible coordinates so the scaled origin of the margin rect lands at zero,
            // then divides by actualScale, which must be nonzero. Example: visibleRect.left 100,
            // margin left 10 and scale 2 map x = 120 to (120 - 100 + 20) / 2 = 20.
            postTranslate(
                -boxInfo.visibleRect.left + boxInfo.originRectFWithMargin.left * boxInfo.actualScale,
                -boxInfo.visibleRect.top + boxInfo.originRectFWithMargin.top * boxInfo.actualScale
            )
            val scaleRatio = 1 / boxInfo.actualScale
            postScale(scaleRatio, scaleRatio)
        }
    }

    fun BoxInfo.noteNormalizeMatrix(): Matrix {
        return normalizeMatrix(this.noteInfo)
    }

    fun notePageRenderMatrix(boxInfo: BoxInfo?): Matrix {
        boxInfo ?: return Matrix()
        return Matrix().apply {
            postScale(boxInfo.actualScale, boxInfo.actualScale)
        }
    }

    fun BoxInfo.noteRenderMatrix(): Matrix {
        return renderMatrix(this.noteInfo)
    }

    fun renderMatrix(boxInfo: BoxInfo?): Matrix {
        return Matrix().apply {
            // If normalizeMatrix cannot be inverted, Matrix.invert leaves this matrix as the
            // identity.
            normalizeMatrix(boxInfo).invert(this)
        }
    }

    fun BoxInfo.rotate(degree: Float): Matrix {
        val targetRotation = getTargetRotation(degree)
        val unRotateRect = this.originRectF.copy().also { it.rotate(degree) }
        val anchorX = unRotateRect.left
        val anchorY = unRotateRect.top
        // Turns around the center of the rotated rect, then moves its top-left corner to the
        // origin; the same matrix repositions the margin rect below.
        val matrix = Matrix().apply {
            postRotate(degree, unRotateRect.centerX(), unRotateRect.centerY())
            postTranslate(-anchorX, -anchorY)
        }
        this.originRectF = unRotateRect.copy().offsetToOrigin()
        this.originRectFWithMargin = this.originRectFWithMargin.copy().also {
            matrix.mapRect(it)
        }
        // box is derived from the new margin rect scaled by actualScale, so originRectFWithMargin
        // must be updated first.
        this.box = this.originRectFWithMargin.copy().also {
            it.scaleRect(this.actualScale)
        }
        this.rotation = targetRotation
        // noteInfo takes copies of this box's new geometry, while contentInfo recomputes its rect
        // from its own size and its own actualScale.
        this.noteInfo?.let { noteInfo ->
            noteInfo.rotation = targetRotation
            noteInfo.originRectF = this.originRectF.copy()
            noteInfo.box = this.box.copy()
        }
        this.contentInfo?.let { contentInfo ->
            contentInfo.rotation = targetRotation
            contentInfo.originRectF = contentInfo.originRectF.rotatedSize(degree)
            contentInfo.box = contentInfo.originRectF.copy().also {
                it.scaleRect(contentInfo.actualScale)
            }
        }
        return matrix
    }

    fun List<BoxInfo>.toBoxIdSet(): Set<String> {
        // Duplicate ids collapse into one entry.
        return map { it.id }.toHashSet()
    }
}
