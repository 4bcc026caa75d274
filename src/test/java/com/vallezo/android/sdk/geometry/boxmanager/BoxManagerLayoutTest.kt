/*
 * runs every box manager over the same set of pages and checks page turning, positions, scaling,
 * viewport resizing and the per-page BoxInfo model. Each test builds a manager with withPages,
 * then drives it with calls such as scrollTo, nextPage, initScale or updateViewportSize. It then
 * reads back visible ids, viewport boxes and scales. The scale checks rely on the display scale
 * being the actual scale divided by the fit scale, which is 0.5 for the vertical layout here.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.geometry.boxmanager.discrete.DualPageBoxManager
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxLayoutDirection
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.ContentPageScaleType
import com.vallezo.android.sdk.geometry.data.ScaleMode
import com.vallezo.android.sdk.geometry.page
import com.vallezo.android.sdk.geometry.visibleIds
import com.vallezo.android.sdk.geometry.withPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import range.DisplayScaleRange
import com.vallezo.android.sdk.geometry.boxmanager.discrete.SinglePageBoxManager as DiscreteSinglePageBoxManager

@RunWith(RobolectricTestRunner::class)
class BoxManagerLayoutTest {

    @Test
    fun everyLayoutModeShowsAndTurnsPages() {
        // visible after scrollTo(a), after nextPage, after scrollTo(d), after prevPage
        val expected = listOf(
            VBoxManager() to "a|b|d|c", HBoxManager() to "a|b|d|c",
            VBoxContinuousManager() to "a|b|d|c", HBoxContinuousManager() to "a|b|d|c",
            VDualBoxManager() to "ab|ab|cd|ab", HDualBoxManager() to "ab|ab|cd|ab",
            VDualBoxContinuousManager() to "a|b|d|b", DualPageBoxManager() to "ab|ab|cd|cd",
            DiscreteSinglePageBoxManager() to "a|b|d|c", SinglePageBoxManager() to "a|b|d|c",
            DraftBoxManager { page("x") } to "a|b|d|c",
        )
        // each step also asserts success, so a manager that refuses a turn fails before its trace
        // is compared.
        for ((manager, steps) in expected) {
            val m = manager.withPages()
            val seen = mutableListOf(m.visibleIds())
            assertTrue(m.nextPage()); seen += m.visibleIds()
            assertTrue(m.scrollTo("d")); seen += m.visibleIds()
            assertTrue(m.prevPage()); seen += m.visibleIds()
            // the class name labels the failure, so the message names the manager that differs.
            assertEquals(m.javaClass.simpleName, steps, seen.joinToString("|") { it.joinToString("") })
        }
    }

    @Test
    fun verticalPositionsAndLookups() {
        val m = VBoxManager().withPages()
        assertTrue(m.isFirstPosition() && !m.isLastPosition())
        m.scrollToPageIndex(3)
        assertTrue(!m.isFirstPosition() && m.isLastPosition())
        // at the last page nextPage reports false, and an unknown id makes scrollTo fail.
        assertFalse(m.nextPage())
        assertFalse(m.scrollTo("nope"))
        // the fourth page spans 3000..4000, so each page takes 1000 of the vertical axis.
        assertEquals(RectF(0f, 3000f, 500f, 4000f), m.viewport.box)
        // a paged layout's scrollbar covers the current page only.
        assertEquals(RectF(0f, 3000f, 500f, 4000f), m.collectScrollbarScrollBounds())
        // a continuous layout's scrollbar spans all pages
        assertEquals(RectF(0f, 0f, 500f, 4000f), VBoxContinuousManager().withPages().collectScrollbarScrollBounds())
        assertEquals("d", m.currentOrFirstVisibleContentId())
        assertEquals(listOf("c"), m.collectPrevViewportVisibleBoxList().map { it.id })
        // findBoxInfoByPageId hands out a copy, getBoxInfoById the live entry
        m.findBoxInfoByPageId("a")!!.box.offset(5f, 5f)
        // the offset went to the copy, so the stored box still starts at 0.
        assertEquals(0f, m.getBoxInfoById("a")!!.box.left, 0f)
        // new data replaces a draft's cells
        val draft = DraftBoxManager { page("x") }.withPages().apply { setData(listOf(page("a"))) }
        assertEquals(listOf("a"), draft.copyBoxList().map { it.id })
    }

    @Test
    fun aWidePageOpensAtItsReadingStartEdge() {
        val ltr = HBoxManager().withPages(scale = 1f)
        val rtl = HBoxManager().apply { layoutDirection = BoxLayoutDirection.RTL }.withPages(scale = 1f)
        // at scale 1 the viewport is flush with page b's start edge: its left edge in LTR and its
        // right edge in RTL.
        assertEquals(1000f, ltr.apply { scrollTo("b") }.viewport.box.left, 0f)
        assertEquals(2000f, rtl.apply { scrollTo("b") }.viewport.box.right, 0f)
        // two columns read from the right: page a stands right of page b
        val columns = VDualBoxContinuousManager().apply { layoutDirection = BoxLayoutDirection.RTL }.withPages()
        assertTrue(columns.getBoxInfoById("a")!!.box.left > columns.getBoxInfoById("b")!!.box.left)
    }

    @Test
    fun scaleStaysWithinDisplayRange() {
        val m = VBoxManager().withPages()
        // a scale below the fit scale is raised to it
        m.initScale(0.1f)
        assertEquals(1f, m.currentDisplayScale(), 0f)
        // display 1 on top of a fit scale of 0.5 gives an actual scale of 0.5.
        assertEquals(0.5f, m.viewport.actualScale, 0f)
        // a single page is scaled as far as the viewport, not to the scale asked for
        val single = SinglePageBoxManager().withPages().apply { initScale(0.1f) }
        assertEquals(single.viewport.actualScale, single.getBoxInfoById("a")!!.actualScale, 0f)
        // out of range display scales are clamped: range 1..2, display 3 gives actual 2 * 0.5
        m.initScaleWithinRange(1.5f, DisplayScaleRange(1f, 2f))
        assertEquals(1f, m.viewport.actualScale, 0f)
        // a pinch of 3 is clamped to the range before it becomes a scale
        val args = m.toBoxManagerViewArgs(Matrix().apply { setScale(3f, 3f) }, DisplayScaleRange(1f, 2.5f))
        // the pinch of 3 is clamped to 2.5, and times the fit scale 0.5 gives 1.25.
        assertEquals(1.25f, args.scale, 1e-4f)
        // new pages keep the display scale
        m.updateDataAndApplyScale(listOf(page("a", 500f, 1000f), page("b", 500f, 1000f)))
        // display 2 comes from actual 1 over fit 0.5; the new 500 x 1000 pages fit at 1, so actual
        // becomes 2 * 1.
        assertEquals(2f, m.currentDisplayScale(), 1e-4f)
        assertEquals(2f, m.viewport.actualScale, 1e-4f)
    }

    @Test
    fun probingAndResizingKeepTheViewport() {
        val m = VBoxManager().withPages()
        m.scrollTo("b", 0f, 0f)
        val before = RectF(m.viewport.box)
        // probing another scroll position reports page c without moving the viewport or changing
        // the current box.
        assertEquals(listOf("c"), m.collectVisibleBoxList(BoxManagerViewArgs(0.5f, 0f, 2000f)).map { it.id })
        assertEquals(before, m.viewport.box)
        assertEquals("b", m.currentBoxId)
        // after the resize, page b stays in view and the viewport takes the new width.
        m.updateViewportSize(Size(250, 500), true)
        assertEquals(listOf("b"), m.visibleIds())
        assertEquals(250f, m.viewport.box.width(), 0f)
        // padding shrinks the layout viewport unless it would leave 1px or less
        assertTrue(m.syncViewportPaddingPx(50))
        // applying the same padding again reports false, because nothing changed.
        assertFalse(m.syncViewportPaddingPx(50))
        // 50 is taken from every side of 250 x 500.
        assertEquals(RectF(50f, 50f, 200f, 450f), m.effectiveLayoutViewport())
        m.syncViewportPaddingPx(200)
        // 200 taken from both sides of 250 leaves no width, so the full viewport is kept.
        assertEquals(RectF(0f, 0f, 250f, 500f), m.effectiveLayoutViewport())
    }

    @Test
    fun pageModelScalesCropsAndRotates() {
        val p = page("p", 100f, 200f)
        p.setScale(Float.NaN)
        // a NaN scale is not applied to the box.
        assertFalse(p.isNaNBox())
        p.scaleMode = ScaleMode.SCALE_TO_VIEWPORT_WIDTH
        p.scaleToViewportWithScaleMode(RectF(0f, 0f, 50f, 50f))
        // SCALE_TO_VIEWPORT_WIDTH uses the width alone: 50 / 100 = 0.5.
        assertEquals(0.5f, p.actualScale, 0f)
        // a crop turns into a margin rect in page units; ACTUAL_SCALE shows the whole page again
        p.updatePageContentCropRect(RectF(10f, 20f, 60f, 120f))
        assertEquals(RectF(10f, 20f, 60f, 120f), p.originRectFWithMargin)
        // the crop's right edge at 60 falls 40 short of the 100 wide page, so the margin is -40.
        assertEquals(-40f, p.marginPixel.right, 0f)
        p.updatePageMarginWithScaleMode(ScaleMode.ACTUAL_SCALE)
        assertEquals(p.originRectF, p.originRectFWithMargin)
        p.updatePageMarginWithScaleMode(ScaleMode.SCALE_TO_VIEWPORT)
        // the crop survives ACTUAL_SCALE and comes back as the margin.
        assertTrue(p.hasCropRect() && p.hasMargin())
        // the manager switches every page's margin with the scale type
        val m = VBoxManager().withPages()
        m.getBoxInfoById("a")!!.updatePageContentCropRect(RectF(0f, 0f, 500f, 1000f))
        m.updateScaleType(ContentPageScaleType.ORIGIN)
        assertFalse(m.getBoxInfoById("a")!!.hasMargin())
        val rotated = BoxInfo("r", RectF(0f, 0f, 100f, 200f)).apply { originRectF = RectF(box); originRectFWithMargin = RectF(box) }
        // rotate is reached through the BoxInfo companion, hence with(BoxInfo).
        with(BoxInfo) { rotated.rotate(90f) }
        // a quarter turn swaps 100 x 200 into 200 x 100.
        assertEquals(RectF(0f, 0f, 200f, 100f), rotated.originRectF)
        assertEquals(90f, rotated.rotation, 0f)
    }
}
