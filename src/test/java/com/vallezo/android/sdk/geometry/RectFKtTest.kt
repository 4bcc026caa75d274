/*
 * checks the RectF extension functions and LayoutUtils under Robolectric, which supplies working
 * android.graphics.RectF and Size classes to plain JVM tests. The first test covers functions
 * acting on one rect. Most of them mutate the receiver inside apply, and the mutated rect is
 * compared; the scale helpers instead return a factor that is compared directly. The second test
 * covers functions that produce or consume lists of rects: slicing, union, free areas around
 * visible rects, fitted cells and boundary lines.
 */
package com.vallezo.android.sdk.geometry

import android.graphics.RectF
import android.util.Size
import com.vallezo.android.sdk.data.note.line.Line
import com.vallezo.android.sdk.geometry.extension.alignCenter
import com.vallezo.android.sdk.geometry.extension.approximatelyEqualsTo
import com.vallezo.android.sdk.geometry.extension.aspectRatio
import com.vallezo.android.sdk.geometry.extension.boundaryLines
import com.vallezo.android.sdk.geometry.extension.boundingRectF
import com.vallezo.android.sdk.geometry.extension.findNonIntersectsAreas
import com.vallezo.android.sdk.geometry.extension.fitSafeRect
import com.vallezo.android.sdk.geometry.extension.ifEmpty
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.limitAndResize
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.rebound
import com.vallezo.android.sdk.geometry.extension.scaleToFill
import com.vallezo.android.sdk.geometry.extension.scaleToPageWithAspectScaleCheck
import com.vallezo.android.sdk.geometry.extension.split
import com.vallezo.android.sdk.geometry.extension.toBitmapSize
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.geometry.utils.LayoutUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RectFKtTest {

    @Test
    fun rectsLimitReboundFitAndAlign() {
        // a rect larger than the limit ends flush with its left/top
        assertEquals(RectF(0f, 0f, 150f, 10f), RectF(50f, 0f, 200f, 10f).apply { assertTrue(limit(RectF(0f, 0f, 100f, 100f))) })
        // at 130 wide the rect cannot fit the 100 wide limit, so limitAndResize cuts it to 0..100
        // rather than only shifting it as limit does.
        assertEquals(RectF(0f, 20f, 100f, 30f), RectF(-10f, 20f, 120f, 30f).apply { limitAndResize(RectF(0f, 0f, 100f, 100f)) })
        // narrower than the parent: pushed inside; as wide or wider: centred
        assertEquals(RectF(50f, 0f, 100f, 10f), RectF(80f, 0f, 130f, 10f).apply { rebound(RectF(0f, 0f, 100f, 100f)) })
        // the 200 wide rect keeps its width and centres on the parent's centre at x 50, giving a
        // left of 50 - 100 = -50.
        assertEquals(-50f, RectF(0f, 0f, 200f, 10f).apply { rebound(RectF(0f, 0f, 100f, 100f)) }.left)
        // the width ratio is 200 / 100 = 2 and the height ratio 200 / 50 = 4; the fill scale is 4,
        // so the rect covers the target in both directions.
        assertEquals(4f, RectF(0f, 0f, 100f, 50f).scaleToFill(RectF(0f, 0f, 200f, 200f)))
        // very tall rects fit the width
        assertEquals(2f, RectF(0f, 0f, 100f, 1000f).scaleToPageWithAspectScaleCheck(RectF(0f, 0f, 200f, 200f)))
        // a rect smaller than the size is not enlarged, so the factor stays 1 instead of 2.
        assertEquals(1f, RectF(0f, 0f, 10f, 10f).fitSafeRect(Size(20, 20)))
        // 40 x 20 into 20 x 20 is limited by the width: 20 / 40 = 0.5.
        assertEquals(0.5f, RectF(0f, 0f, 40f, 20f).fitSafeRect(Size(20, 20)))
        // the relatively wider rect is centred across only
        assertEquals(RectF(-50f, 0f, 150f, 50f), RectF(0f, 0f, 200f, 50f).apply { alignCenter(RectF(0f, 0f, 100f, 200f)) })
        // placed X beside a wider rect, before or after it
        assertEquals(RectF(45f, 0f, 95f, 10f), RectF(0f, 0f, 50f, 10f).apply { moveToEnd(RectF(100f, 0f, 300f, 10f), true, 5f) })
        assertEquals(RectF(305f, 0f, 355f, 10f), RectF(0f, 0f, 50f, 10f).apply { moveToEnd(RectF(100f, 0f, 300f, 10f), false, 5f) })
        // a zero-size rect reports 1 rather than the 0 / 0 ratio.
        assertEquals(1f, RectF().aspectRatio)
        // the height 5.9 is cut to 5, while the width 0.5 still gives 1 rather than 0.
        assertEquals(Size(1, 5), RectF(0f, 0f, 0.5f, 5.9f).toBitmapSize())
        // a shift of 0.5 still counts as equal; the shift of 5 on the next line does not.
        assertTrue(RectF(0f, 0f, 100f, 100f).approximatelyEqualsTo(RectF(0.5f, 0f, 100.5f, 100f)))
        assertFalse(RectF(0f, 0f, 100f, 100f).approximatelyEqualsTo(RectF(5f, 0f, 105f, 100f)))
        val default = RectF(1f, 1f, 2f, 2f)
        // an empty receiver returns the lambda's own object, not a copy of it.
        assertSame(default, RectF().ifEmpty { default })
    }

    @Test
    fun rectsSplitUniteAndLeaveFreeAreas() {
        // this Size is the SDK's data class, not android.util.Size; a 250 wide rect cut into 100
        // wide pieces leaves 50 for the last piece.
        val slices = RectF(10f, 10f, 260f, 110f).split(com.vallezo.android.sdk.data.Size(100, 100))
        assertEquals(listOf(100f, 100f, 50f), slices.map { it.width() })
        // slices keep the source's vertical span and run on from its left edge, so the last one
        // starts at 10 + 200 = 210.
        assertEquals(RectF(210f, 10f, 260f, 110f), slices.last())
        val empty = RectF()
        val source = RectF(0f, 0f, 10f, 10f)
        // an empty receiver gives back the source's bounds.
        assertEquals(source, empty.unionOrCopy(source))
        // the bounds of two separate rects are their joint span, 0..30 on both axes.
        assertEquals(RectF(0f, 0f, 30f, 30f), listOf(source, RectF(20f, 20f, 30f, 30f)).boundingRectF())
        // a page minus a visible band in the middle: the strips left and right of it
        val free = RectF(0f, 0f, 100f, 100f).findNonIntersectsAreas(listOf(RectF(40f, -10f, 60f, 110f)))
        // the band overhangs the page above and below, yet the strips are clipped to the page's
        // 0..100 height.
        assertEquals(listOf(RectF(0f, 0f, 40f, 100f), RectF(60f, 0f, 100f, 100f)), free)
        // a wide source fitted into a square, once or tiled 2x2 a destination apart
        assertEquals(RectF(25f, 0f, 75f, 100f), LayoutUtils.getScaleFitCenterRect(RectF(0f, 0f, 100f, 200f), RectF(0f, 0f, 100f, 100f)))
        // the 200 x 100 source scales to 100 x 50 in the 100 x 100 destination and sits at y
        // 25..75; the copies step by the destination's 100, first along x, then along y.
        assertEquals(
            listOf(RectF(0f, 25f, 100f, 75f), RectF(100f, 25f, 200f, 75f), RectF(0f, 125f, 100f, 175f), RectF(100f, 125f, 200f, 175f)),
            LayoutUtils.getLayoutRectByScaleType(2, RectF(0f, 0f, 200f, 100f), RectF(0f, 0f, 100f, 100f))
        )
        // edges flush with the bounding rect give no boundary line
        assertEquals(
            listOf(Line(10f, 0f, 10f, 50f)),
            RectF(10f, 0f, 100f, 50f).boundaryLines(RectF(0f, 0f, 100f, 50f))
        )
    }
}
