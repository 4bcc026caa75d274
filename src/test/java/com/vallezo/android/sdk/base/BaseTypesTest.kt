package com.vallezo.android.sdk.base

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.base.data.SizeF
import com.vallezo.android.sdk.base.data.equalXYApproximately
import com.vallezo.android.sdk.base.lite.extension.rotatedSize
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.note.TouchPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseTypesTest {

    @Test
    fun pointsAndSizes() {
        val point = TouchPoint(1f, 2f)
        val moved = point.transform(Matrix().apply { setTranslate(10f, 0f) })
        assertEquals(listOf(11f, 2f, 1f), listOf(moved.x, moved.y, point.x))
        assertNotSame(point, point.transform(null))
        assertEquals(point, point.transform(null))
        assertTrue(point.equalXYApproximately(TouchPoint(1.001f, 2f)))
        assertFalse(point.equalXYApproximately(TouchPoint(1.1f, 2f)))
        assertEquals(RectF(1f, -3f, 5f, 2f), TouchPoint.getPointRectF(listOf(point, TouchPoint(5f, -3f))))
        // a landscape size fits the page turned to landscape: 2000x1000 into 1000x1500 gives 1500x750
        assertEquals(RectF(0f, 0f, 1500f, 750f), SizeF(2000f, 1000f).ratioPageSize(Size(1000, 1500)))
        assertEquals(RectF(0f, 0f, 200f, 100f), SizeF(200f, 100f).ratioPageSize(Size(1000, 1500)))
        assertEquals(RectF(0f, 0f, 50f, 100f), RectF(10f, 10f, 110f, 60f).rotatedSize(90f))
    }
}
