/*
 * Tests paging through a document in three parts: the viewport-level next and previous calls on a
 * box manager, the navigation strategies a factory picks from a snapshot, and applying navigation
 * commands back to a manager. Strategies compute a command, or null, from a
 * ViewportNavigationSnapshot. applyViewportCommand then moves the manager's viewport and returns
 * false for an unknown page.
 */
package com.vallezo.android.sdk.geometry.navigation

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.boxmanager.HBoxManager
import com.vallezo.android.sdk.geometry.boxmanager.VBoxManager
import com.vallezo.android.sdk.geometry.data.ScreenScrollArgs
import com.vallezo.android.sdk.geometry.page
import com.vallezo.android.sdk.geometry.withPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewportNavigationTest {

    @Test
    fun pageKeysStepThroughThePageThenFlip() {
        // pages twice the viewport height
        val m = VBoxManager().withPages(scale = 1f)
        val tops = mutableListOf<Float>()
        // The first step scrolls 800, 0.8 of the 1000-high viewport. The second stops where the
        // viewport meets the end of page a at 2000, giving top 1000. The third flips to page b at
        // 2000.
        repeat(3) { assertTrue(m.viewportNavigateNext()); tops += m.viewport.box.top }
        assertEquals(listOf(800f, 1000f, 2000f), tops)
        assertEquals("b", m.currentBoxId)
        // back from the top of b lands on the end of a
        assertTrue(m.viewportNavigatePrev(ScreenScrollArgs.ONE_SCREEN))
        // Top 1000 puts the viewport's bottom on the end of page a at 2000.
        assertEquals(1000f, m.viewport.box.top, 0f)
        assertTrue(m.viewportNavigateCanPrev())
        m.scrollToPageIndex(0)
        assertFalse(m.viewportNavigateCanPrev())
        assertFalse(m.viewportNavigatePrev())
    }

    /**
     * Builds a snapshot of five pages a to e, a 100x100 viewport at the origin and 1000-high
     * content; the current page, column count and page-turn step vary per case.
     */
    private fun snapshot(kind: ViewportNavigationKind = ViewportNavigationKind.DISCRETE_COLUMN, current: String = "a",
                         columns: Int = 1, step: Int = 2, viewport: RectF = RectF(0f, 0f, 100f, 100f)) =
        ViewportNavigationSnapshot(kind, listOf("a", "b", "c", "d", "e").map { page(it) }, viewport,
            RectF(0f, 0f, 100f, 1000f), current, null, columns, 0f, false, pageTurnStep = step)

    @Test
    fun navigationRules() {
        val args = ViewportNavigationArgs()
        val factory = DefaultViewportNavigationFactory()
        assertSame(NonNavigableViewportNavigation, factory.create(snapshot(ViewportNavigationKind.NONE)))
        // A current id that is not among the pages cannot go next.
        assertFalse(factory.create(snapshot(current = "zz")).canNext(snapshot(current = "zz")))
        // dual columns step by whole rows of columnCount pages
        val dual = DualColumnDiscreteNavigation()
        // With two columns the rows are a-b, c-d and e, so from b the next row starts at c.
        assertEquals("c", (dual.computeNext(snapshot(current = "b", columns = 2), args) as ViewportNavigationCommand.DualColumnDiscreteFlip).targetPageId)
        // b sits in the first row and e in the last, so neither can move further that way.
        assertFalse(dual.canPrev(snapshot(current = "b", columns = 2)))
        assertFalse(dual.canNext(snapshot(current = "e", columns = 2)))
        // a spread turns pageTurnStep pages from the current one
        assertEquals(ViewportNavigationCommand.ScrollToPage("d"), DualPagePairNavigation().computeNext(snapshot(current = "b"), args))
        assertNull(DualPagePairNavigation().computeNext(snapshot(current = "d"), args))
        // continuous scrolling steps by a share of the viewport and stops 1px before the limit
        val continuous = ContinuousViewportNavigation(ViewportScrollAxis.VERTICAL)
        // The step is 80, 0.8 of the 100-high viewport, along the vertical axis.
        assertEquals(ViewportNavigationCommand.ScrollBy(0f, 80f), continuous.computeNext(snapshot(), args))
        // The viewport's bottom at 999.5 is within 1px of the content's 1000, so it counts as at
        // the end.
        assertFalse(continuous.canNext(snapshot(viewport = RectF(0f, 900f, 100f, 999.5f))))
        // the page-align wrappers mark the flip so it lands on the page start or end
        val flip = PageAlignRowDiscreteNavigation().computeNext(snapshot().copy(viewportFitsPage = false), args)
        assertEquals(ViewportNavigationCommand.RowDiscreteFlip("b", 0f, 0f, alignViewportTopToPageStart = true), flip)
        // Going back from b with column flips aligns the viewport bottom with the previous page's
        // end.
        val back = PageAlignColumnDiscreteNavigation().computePrev(snapshot(current = "b").copy(viewportFitsPage = false), args)
        assertTrue((back as ViewportNavigationCommand.ColumnDiscreteFlip).alignViewportBottomToPageEnd)
    }

    @Test
    fun applierMovesTheManager() {
        val m = HBoxManager().withPages(scale = 1f)
        // An unknown page id yields false.
        assertFalse(m.applyViewportCommand(ViewportNavigationCommand.ScrollToPage("zz")))
        // a row flip keeps the horizontal offset inside the page and the viewport top
        assertTrue(m.applyViewportCommand(ViewportNavigationCommand.RowDiscreteFlip("b", 300f, 200f)))
        // The box is 500 wide and 1000 high, at left 1200 and top 300.
        assertEquals(RectF(1200f, 300f, 1700f, 1300f), m.viewport.box)
        assertTrue(m.applyViewportCommand(ViewportNavigationCommand.RowDiscreteFlip("c", 0f, 0f, alignViewportBottomToPageEnd = true)))
        // Top 1000 places the 1000-high viewport's bottom on page c's end.
        assertEquals(1000f, m.viewport.box.top, 0f)
    }
}
