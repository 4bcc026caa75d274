/*
 * Checks two geometry helpers under Robolectric, which provides RectF: ratioPageSize fits a size
 * to a page and rotatedSize turns a rectangle.
 */
package com.vallezo.android.sdk.base

import android.graphics.RectF
import com.vallezo.android.sdk.base.data.SizeF
import com.vallezo.android.sdk.base.lite.extension.rotatedSize
import com.vallezo.android.sdk.data.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseTypesTest {

    @Test
    fun sizesFitAndTurn() {
        // a landscape size fits the page turned to landscape: 2000x1000 into 1000x1500 gives 1500x750
        assertEquals(RectF(0f, 0f, 1500f, 750f), SizeF(2000f, 1000f).ratioPageSize(Size(1000, 1500)))
        // A size already smaller than the page comes back unscaled, so 200x100 stays 200x100.
        assertEquals(RectF(0f, 0f, 200f, 100f), SizeF(200f, 100f).ratioPageSize(Size(1000, 1500)))
        // The 100x50 rectangle turned by 90 degrees becomes 50x100 at the origin.
        assertEquals(RectF(0f, 0f, 50f, 100f), RectF(10f, 10f, 110f, 60f).rotatedSize(90f))
    }
}
