/*
 * checks updateContentCropRectMap on a vertical manager. It covers the ids the call returns, how a
 * crop changes the fit scale and the page box while the display scale holds, and the cases it
 * skips.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.ContentPageScaleType
import com.vallezo.android.sdk.geometry.withPages
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentCropTest {

    @Test
    fun cropKeepsTheZoomLevel() {
        val m = VBoxManager().withPages(scale = 1f)
        m.updateScaleType(ContentPageScaleType.SCALE_CONTENT_TO_PAGE)
        // display 2 is actual 1 over the uncropped fit scale of 0.5.
        assertEquals(2f, m.currentDisplayScale(), 0f)
        // cropping page a to its top-left quarter doubles its fit scale, and the display scale stays 2
        val ids = m.updateContentCropRectMap(mapOf("a" to RectF(0f, 0f, 500f, 1000f), "unknown" to RectF(0f, 0f, 1f, 1f)))
        // the unknown id is ignored; only ids that were found and updated come back.
        assertEquals(listOf("a"), ids)
        assertEquals(1f, m.currentMinScale, 1e-4f)
        // the display scale 2 times the new fit scale 1 gives 2.
        assertEquals(2f, m.viewport.actualScale, 1e-4f)
        // the 500 x 1000 crop at actual scale 2 fills 1000 x 2000.
        assertEquals(RectF(0f, 0f, 1000f, 2000f), m.getBoxInfoById("a")!!.box)
        assertEquals(RectF(0f, 0f, 500f, 1000f), m.getBoxInfoById("a")!!.extraInfo!!.contentCropRect)
    }

    @Test
    fun pagesWithoutContentAreSkipped() {
        val m = VBoxManager().withPages(scale = 1f)
        m.getBoxInfoById("b")!!.contentInfo = null
        // a page whose contentInfo is null is skipped, and so is an empty map.
        assertEquals(emptyList<String>(), m.updateContentCropRectMap(mapOf("b" to RectF(0f, 0f, 10f, 10f))))
        assertEquals(emptyList<String>(), m.updateContentCropRectMap(emptyMap()))
        // without applyScale the crop is stored but the scale is left alone
        assertEquals(listOf("a"), m.updateContentCropRectMap(mapOf("a" to RectF(0f, 0f, 500f, 1000f)), applyScale = false))
        // the fit scale stays at 0.5.
        assertEquals(0.5f, m.currentMinScale, 1e-4f)
    }
}
