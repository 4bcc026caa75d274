package com.vallezo.android.sdk.geometry

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import com.vallezo.android.sdk.base.data.TouchPoint
import com.vallezo.android.sdk.geometry.data.SplitResult
import com.vallezo.android.sdk.geometry.extension.asPath
import com.vallezo.android.sdk.geometry.extension.computeBounds
import com.vallezo.android.sdk.geometry.extension.concat
import com.vallezo.android.sdk.geometry.extension.concatTransform
import com.vallezo.android.sdk.geometry.extension.createHitTestPath
import com.vallezo.android.sdk.geometry.extension.createRegion
import com.vallezo.android.sdk.geometry.extension.forEachPoint
import com.vallezo.android.sdk.geometry.extension.cubicTo
import com.vallezo.android.sdk.geometry.extension.getQuadToEndPos
import com.vallezo.android.sdk.geometry.extension.hitTestPath
import com.vallezo.android.sdk.geometry.extension.realQuadTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric's default graphics (the only kind on every platform) measure a single contour's
 * length but no path positions, fill no strokes and iterate no regions, so only building, bounds,
 * lengths, transforms and region tests are checked here.
 */
@RunWith(RobolectricTestRunner::class)
class PathKtTest {

    @Test
    fun pathsBuildTransformAndHitTest() {
        val triangle = asPath(pts(0, 0, 100, 0, 100, 100), close = true)
        assertEquals(RectF(0f, 0f, 100f, 100f), triangle.computeBounds())
        assertTrue(asPath(null).isEmpty)
        val moved = triangle.concatTransform(Matrix().apply { setTranslate(10f, 0f) }, null, Matrix().apply { setScale(2f, 2f) })
        assertEquals(RectF(20f, 0f, 220f, 200f), moved.computeBounds())
        assertEquals(RectF(0f, 0f, 220f, 200f), concat(triangle, null, moved).computeBounds())
        assertEquals(RectF(0f, 0f, 100f, 100f), triangle.computeBounds())
        // hit testing compares the filled areas: the triangle's corner region, not its bounds
        assertTrue(triangle.hitTestPath(asPath(pts(90, 5, 95, 5, 95, 10), close = true)))
        assertFalse(triangle.hitTestPath(asPath(pts(5, 80, 10, 80, 10, 90), close = true)))
        assertFalse(triangle.hitTestPath(asPath(pts(200, 0, 300, 0, 300, 50), close = true)))
        assertEquals(RectF(7f, 7f, 13f, 13f), pts(10, 10).createHitTestPath(3).computeBounds())
        assertTrue(emptyList<com.vallezo.android.sdk.data.note.TouchPoint>().createHitTestPath().isEmpty)
        // a region takes the path's bounds as clip, or the bounds alone when forced or when empty
        assertFalse(triangle.createRegion().contains(10, 90))
        assertTrue(triangle.createRegion(forceReplaceBounds = true).contains(10, 90))
        assertTrue(asPath(pts(0, 0, 50, 0)).createRegion(RectF(0f, 0f, 50f, 10f)).contains(25, 5))
        // too few points add no curve; the quad's end lies 0.7 of the way to the next point
        assertTrue(Path().apply { realQuadTo(pts(0, 0, 10, 10)); cubicTo(pts(0, 0, 1, 1, 2, 2, 3, 3)) }.isEmpty)
        assertEquals(7f, getQuadToEndPos(0f, 10f))
    }

    @Test
    fun forEachPointGivesTheLengthAlongThePathOutOfTheTotal() {
        val lengths = ArrayList<Float>()
        asPath(pts(0, 0, 100, 0)).forEachPoint(25) { assertEquals(100f, totalLength); lengths.add(currentLength) }
        // the step past the end is clamped to the end
        assertEquals(listOf(0f, 25f, 50f, 75f, 100f, 100f), lengths)
    }

    @Test
    fun splitResultKeepsNonEmptySegmentsAndTransforms() {
        val result = SplitResult().apply {
            addSplitSegment(listOf(TouchPoint(1f, 2f), TouchPoint(3f, 4f)))
            addSplitSegment(emptyList())
            addRemoveSegment(listOf(TouchPoint(5f, 6f)))
        }
        assertEquals(1, result.getSplitSegmentList().size)
        assertEquals(2, result.getSplitTouchPointLists().single().size())
        val scaled = result.transform(Matrix().apply { setScale(2f, 2f) })
        assertEquals(listOf(10f, 12f), scaled.getRemoveTouchPointLists().single().points.single().let { listOf(it.x, it.y) })
        assertEquals(5f, result.getRemoveSegmentList().single().single().x)
    }
}
