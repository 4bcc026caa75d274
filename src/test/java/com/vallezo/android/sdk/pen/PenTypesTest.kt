/*
 * Covers small pen helpers: packing stylus tilt into a touch point's size, converting touch
 * points, and turning texture ink into stamps and render points. It also covers precision tiers,
 * limit rect transforms, filter statistics that count only with debug logging on, and colour
 * luminance and alpha.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import com.vallezo.android.sdk.base.data.TouchPoint
import com.vallezo.android.sdk.pen.data.PenRect
import com.vallezo.android.sdk.pennative.PenInk
import com.vallezo.android.sdk.utils.TiltUtils
import com.vallezo.android.sdk.utils.kt.ColorUtils
import com.vallezo.android.sdk.utils.kt.TouchPointUtils.toNoteTouchPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PenTypesTest {

    @Test
    fun tiltPacksIntoSizeAndBack() {
        val point = com.vallezo.android.sdk.data.note.TouchPoint(1f, 2f).apply { tiltX = -1; tiltY = 2 }
        TiltUtils.updateSizeFromTilt(point)
        // 767 is 2·256 + 255: tiltY sits in the upper byte and tiltX −1, as the unsigned byte 255,
        // in the lower one.
        assertEquals(767f, point.size)
        point.tiltX = 0
        point.tiltY = 0
        // Clearing the tilts first shows they are restored from the size alone.
        TiltUtils.updateTiltFromSize(point)
        assertEquals(listOf<Byte>(-1, 2), listOf(point.tiltX, point.tiltY))
        val base = TouchPoint(1f, 2f, 0.5f, 3f, 4, 5, 6L)
        val note = base.toNoteTouchPoint()
        // Conversion keeps every field, so the note point equals the base one and keeps timestamp
        // 6.
        assertEquals(base, note)
        assertEquals(6L, note.timestamp)
    }

    @Test
    fun textureInkBecomesStampsAndRenderPoints() {
        val tall = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)
        val small = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)
        // the third x/y pair has no bitmap and is skipped
        val result = PenTextureResult.buildFromInkArray(PenInk(floatArrayOf(5f, 5f, 20f, 0f, 40f, 40f), listOf(tall, small)))!!
        // The 10x20 stamp at (5,5) spans x 5..15, y 5..25, and the 5x5 stamp at (20,0) spans x
        // 20..25, y 0..5; their union is 5, 0, 25, 25.
        assertEquals(RectF(5f, 0f, 25f, 25f), result.rect)
        assertEquals(listOf(5f, 20f), result.textures.map { it.x })
        // Appending a result to itself yields null.
        assertNull(result.append(result))
        // Ink without bitmaps, or no ink at all, gives no result.
        assertNull(PenTextureResult.buildFromInkArray(PenInk(floatArrayOf(1f, 1f), emptyList())))
        assertNull(PenTextureResult.buildFromInkArray(null))
        val bitmaps = mutableListOf(small)
        val points = mutableListOf<NeoRenderPoint>()
        NeoPenUtils.readTextureResult(result, bitmaps, points)
        // Each texture's bitmap is appended after those already in the list, even when it is
        // already there, and its render point takes that index, giving 1 and 2.
        assertEquals(listOf(1, 2), points.map { it.bitmapIndex })
        assertEquals(listOf(small, tall, small), bitmaps)
        // Precision is 1 below 2, 4 from 2 up to 7.9, and 8 at 8.
        assertEquals(listOf(1f, 4f, 4f, 8f), listOf(1.5f, 2f, 7.9f, 8f).map { NeoPenConfig.getPrecision(it) })
        val rects = PenRect().apply { limitRectList.add(Rect(1, 2, 3, 4)) }
        rects.applyMatrix(Matrix().apply { setScale(2f, 2f) })
        // Scaling by 2 maps the limit rect's corners from 1,2,3,4 to 2,4,6,8.
        assertEquals(listOf(Rect(2, 4, 6, 8)), rects.limitRectList)
    }

    @Test
    fun filterStatsCountOnlyWhileDebugging() {
        // Debug logging is still off, so this stroke is not counted.
        TouchPointFilterStats.record(TouchPointFilterStats.Algo.RDP, 100, 10)
        ShadowLog.setLoggable("Debug", Log.DEBUG)
        TouchPointFilterStats.record(TouchPointFilterStats.Algo.RDP, 200, 150)
        // A stroke with no points is not counted, leaving strokes=1.
        TouchPointFilterStats.record(TouchPointFilterStats.Algo.RDP, 0, 0)
        TouchPointFilterStats.logCumulative(TouchPointFilterStats.Algo.RDP)
        // The rate is (200 − 150)/200 = 25%.
        assertEquals("rdpCumulative strokes=1, original=200, filtered=150, overallRate=25.00%",
            ShadowLog.getLogsForTag("TouchPointFilterStats").single().msg)
        // The stats are shared global state, so they are reset for later tests.
        TouchPointFilterStats.reset()
    }

    @Test
    fun colorLuminanceOverBackground() {
        assertEquals(1.0, ColorUtils.calculateLuminance(Color.WHITE), 1e-9)
        assertEquals(0.0, ColorUtils.calculateLuminance(Color.BLACK), 1e-9)
        // see-through black over white is grey; measured alone its alpha is ignored
        assertEquals(0.214, ColorUtils.calculateLuminance(Color.argb(128, 0, 0, 0)), 0.01)
        assertEquals(0.0, ColorUtils.calculateLuminance(Color.argb(128, 0, 0, 0), null), 1e-9)
        // Alpha 200 × 0.5 = 100 = 0x64, with red kept.
        assertEquals(0x64FF0000, ColorUtils.getColorWithAlpha(Color.argb(200, 255, 0, 0), 0.5f))
    }
}
