/*
 * Checks the matrices between a BoxInfo's page and screen coordinates, rotation of a box's origin
 * rect, and collecting box ids. The render matrix scales page coordinates by actualScale and
 * shifts the origin rect's left-top onto the visible rect's left-top. The normalize matrix undoes
 * it.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.page
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.contentNormalizeMatrix
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.getTargetRotation
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.getUnRotatedMatrix
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.mapToScreenRectF
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.noteRenderMatrix
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.rotate
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.toBoxIdSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoxInfoUtilsTest {
    /**
     * Maps a copy, so the argument rect stays unchanged.
     */
    private fun mapped(m: Matrix, r: RectF) = RectF(r).also { m.mapRect(it) }

    @Test
    fun renderAndNormalizeMatricesAreInverse() {
        // a page at scale 2 cropped to start at x=10, shown from x=100, y=50 on screen
        val p = BoxInfo("p", RectF()).apply {
            actualScale = 2f
            visibleRect = RectF(100f, 50f, 300f, 450f)
            originRectFWithMargin = RectF(10f, 0f, 110f, 200f)
        }
        val normalize = BoxInfoUtils.normalizeMatrix(p)
        // Screen x 100..200 maps to 10 + (100 − 100)/2 = 10 and 10 + (200 − 100)/2 = 60; y 50..250
        // becomes 0..100.
        assertEquals(RectF(10f, 0f, 60f, 100f), mapped(normalize, RectF(100f, 50f, 200f, 250f)))
        val render = BoxInfoUtils.renderMatrix(p)
        assertEquals(RectF(100f, 50f, 200f, 250f), mapped(render, RectF(10f, 0f, 60f, 100f)))
        assertEquals(RectF(100f, 50f, 200f, 250f), RectF(10f, 0f, 60f, 100f).mapToScreenRectF(p))
        // The note page render matrix only scales by 2, without the shift.
        assertEquals(RectF(0f, 0f, 20f, 20f), mapped(BoxInfoUtils.notePageRenderMatrix(p), RectF(0f, 0f, 10f, 10f)))
        // without a layer the matrices are identities
        assertTrue(p.contentNormalizeMatrix().isIdentity && p.noteRenderMatrix().isIdentity)
    }

    @Test
    fun rotationRules() {
        val p = page("p", 100f, 200f)
        // 90 − 180 = −90, brought into 0..360 as 270.
        assertEquals(270f, p.apply { rotation = 90f }.getTargetRotation(-180f), 0f)
        p.rotation = 0f
        // Rotating by 90 swaps the origin rect's width and height, records 90 on contentInfo and
        // returns the matrix from the old rect onto the new one.
        val m = p.rotate(90f)
        assertEquals(RectF(0f, 0f, 200f, 100f), p.originRectF)
        assertEquals(RectF(0f, 0f, 200f, 100f), mapped(m, RectF(0f, 0f, 100f, 200f)))
        assertEquals(90f, p.contentInfo!!.rotation, 0f)
        // The unrotated matrix maps the rotated rect back to 100x200.
        assertEquals(RectF(0f, 0f, 100f, 200f), mapped(p.getUnRotatedMatrix(), RectF(0f, 0f, 200f, 100f)))
        // Duplicate ids collapse in the set.
        assertEquals(setOf("a", "b"), listOf(page("a"), page("b"), page("a")).toBoxIdSet())
    }
}
