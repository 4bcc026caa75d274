/*
 * Tests the Guideline extension functions in one pass. It covers parallel and align checks against
 * the horizontal and vertical guidelines, the near check with its overlap rule, merging two lines,
 * stretching one, transforming a list by a matrix, and the bounding rectangle. The line helper
 * sets the shape id to shape- plus the id. xy rounds coordinates to three decimals, so float noise
 * cannot fail the list comparisons.
 */
package com.vallezo.android.sdk.geometry

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.Guideline
import com.vallezo.android.sdk.geometry.data.boundRect
import com.vallezo.android.sdk.geometry.data.horizontalGuideline
import com.vallezo.android.sdk.geometry.data.isAlign
import com.vallezo.android.sdk.geometry.data.isNear
import com.vallezo.android.sdk.geometry.data.isParallel
import com.vallezo.android.sdk.geometry.data.merge
import com.vallezo.android.sdk.geometry.data.stretch
import com.vallezo.android.sdk.geometry.data.transform
import com.vallezo.android.sdk.geometry.data.verticalGuideline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideLineTest {

    private fun line(id: String, x1: Number, y1: Number, x2: Number, y2: Number) =
        Guideline("shape-$id", TouchPoint(x1.toFloat(), y1.toFloat()), TouchPoint(x2.toFloat(), y2.toFloat()), id)

    private fun xy(g: Guideline) = listOf(g.p1.x, g.p1.y, g.p2.x, g.p2.y).map { Math.round(it * 1000) / 1000f }

    @Test
    fun guidelinesAlignNearMergeStretchAndTransform() {
        val base = line("a", 0, 0, 100, 0)
        assertTrue(base.isParallel(horizontalGuideline))
        assertFalse(base.isParallel(verticalGuideline))
        // parallel and within the align threshold (8 px) of the line, however far along
        assertTrue(base.isAlign(line("b", 200, 5, 300, 5)))
        assertFalse(base.isAlign(line("c", 200, 20, 300, 20)))
        // Line d is tilted, so it is neither parallel nor aligned.
        assertFalse(base.isAlign(line("d", 200, 0, 300, 30)))
        // near: parallel, close, and overlapping along the line (either way round)
        val over = line("e", 50, 5, 150, 5)
        assertTrue(base.isNear(over))
        assertTrue(line("f", 20, 5, 30, 5).isNear(line("g", 0, 0, 100, 0)))
        assertFalse(base.isNear(line("h", 300, 5, 400, 5)))
        // With a threshold of 2, the 5 px gap is too far.
        assertFalse(base.isNear(over, threshold = 2))
        assertTrue(line("v", 0, 0, 0, 100).isNear(line("w", 5, 50, 5, 150)))
        val merged = base.merge(over)
        // The merged line runs from a's start (0, 0) to e's end (150, 5). Ids and shape ids are
        // joined with a slash in the order a, e.
        assertEquals(listOf(0f, 0f, 150f, 5f), xy(merged))
        assertEquals("a/e", merged.id)
        assertEquals("shape-a/shape-e", merged.shapeId)
        val stretched = line("s", 10, 0, 20, 0).apply { supportVerticalAlignment = false }.stretch(2)
        // Stretching by 2 moves each end outward by 2, so 10..20 becomes 8..22, and the
        // supportVerticalAlignment flag is carried over.
        assertEquals(listOf(8f, 0f, 22f, 0f), xy(stretched))
        assertFalse(stretched.supportVerticalAlignment)
        val moved = listOf(base).transform(Matrix().apply { setTranslate(5f, 7f) }).single()
        assertEquals(listOf(5f, 7f, 105f, 7f), xy(moved))
        // The moved line still equals base despite new coordinates, while a line with base's
        // coordinates and id x does not, so equality follows the ids rather than the points.
        assertEquals(base, moved)
        assertNotEquals(base, line("x", 0, 0, 100, 0))
        // A null matrix leaves the coordinates unchanged.
        assertEquals(xy(base), xy(base.transform(null)))
        assertEquals(RectF(0f, 0f, 100f, 0f), base.boundRect())
    }
}
