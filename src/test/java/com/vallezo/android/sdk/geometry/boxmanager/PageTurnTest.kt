/*
 * checks how box managers turn flings into scroller arguments and page turns. createRxScrollerArgs
 * classifies a fling into an action such as NEXT_SCREEN and returns RxScrollerArgs, whose
 * calculateFinalPosition says where the scroll ends. With the NONE transition, the current box
 * changes at once. The other tests cover the decay behind the final position, the velocity,
 * direction and edge rules behind a turn, and how resolvePageTurnTransitionScrollerArgs chooses
 * among slide, rebound and fallback args.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.PointF
import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.geometry.data.HorizontalPageTurnAdvance
import com.vallezo.android.sdk.geometry.withPages
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.rx.RxScrollerArgs.FlingActionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageTurnTest {
    /**
     * the drag distance is passed negated as scrollBeginY, starting from page a unless another
     * page is given.
     */
    private fun flingY(velocityY: Float, movedY: Float, from: String = "a") =
        BoxFlingArgs(velocityY = velocityY, scrollBeginY = -movedY, scrollBeginBoxId = from)

    @Test
    fun flingTurnsToTheNextPageAndComesToRestOnIt() {
        val m = VBoxManager().withPages()
        val next = m.createRxScrollerArgs(flingY(3000f, 200f))
        assertEquals(FlingActionType.NEXT_SCREEN, next.flingActionType)
        // the scroll ends at y 1000, the top of page b.
        assertEquals(PointF(0f, 1000f), next.calculateFinalPosition())
        // the second part of the returned pair is the list of boxes visible at the end.
        assertEquals(listOf("b"), m.collectFlingFinalVisibleBoxList(next).second.map { it.id })
        // without a transition the page turns at once and the scroller stays put
        m.discretePageTurnTransition = DiscretePageTurnTransition.NONE
        val settled = m.createRxScrollerArgs(flingY(3000f, 200f))
        assertEquals("b", m.currentBoxId)
        // currentBoxId is already b once the args are made, and the end still lands at b's top,
        // 1000.
        assertEquals(PointF(0f, 1000f), settled.calculateFinalPosition())
        // flinging back from b to a
        m.createRxScrollerArgs(flingY(-3000f, -200f, "b")).let {
            assertEquals(FlingActionType.PREV_SCREEN, it.flingActionType)
            assertEquals("a", m.currentBoxId)
        }
        // and to the right on a row of pages
        val h = HBoxManager().withPages()
        val right = h.createRxScrollerArgs(BoxFlingArgs(velocityX = 3000f, scrollBeginX = -200f, scrollBeginBoxId = "a"))
        // the scroll ends 500 along x, with y unchanged.
        assertEquals(PointF(500f, 0f), right.calculateFinalPosition())
        // read right to left, a fling toward -x turns to the next page, which lies to the left
        val rtl = HBoxManager().apply { horizontalPageTurnAdvance = HorizontalPageTurnAdvance.TOWARD_NEGATIVE_X }.withPages()
        rtl.scrollTo("c")
        val left = rtl.createRxScrollerArgs(BoxFlingArgs(velocityX = -3000f, scrollBeginX = 1200f, scrollBeginBoxId = "c"))
        assertEquals(FlingActionType.NEXT_SCREEN, left.flingActionType)
        // page b counts as the next page here even though it lies at a smaller x than c.
        assertEquals(listOf("b"), rtl.collectFlingFinalVisibleBoxList(left).second.map { it.id })
    }

    @Test
    fun finalPositionFollowsTheFlingDecay() {
        val args = RxScrollerArgs().apply {
            velocityX = 1000f
            velocityY = 1000f
            // a friction of Float.MAX_VALUE stops y at once.
            frictionY = Float.MAX_VALUE
            limitRect = RectF(-5000f, -5000f, 5000f, 5000f)
        }
        // exponential decay at friction 1 stops near 953.125 / 4.2; a Float.MAX_VALUE friction freezes y
        assertEquals(226.9f, args.calculateFinalPosition().x, 1f)
        assertEquals(0f, args.calculateFinalPosition().y, 0f)
        args.limitRect = RectF(0f, 0f, 100f, 100f)
        // limitRect clamps the result, so 226.9 becomes 100.
        assertEquals(100f, args.calculateFinalPosition().x, 0f)
    }

    @Test
    fun pageTurnIntentRules() {
        val m = VBoxManager().withPages()
        fun intent(vy: Float, dy: Float, dx: Float = 0f, atBottom: Boolean = false) =
            m.resolveVerticalFlingPageTurnIntent(VerticalFlingPageTurnIntentArgs(vy, 0f, dy, dx, atBottom, false))
        assertTrue(intent(500f, 10f).towardNext)
        assertFalse(intent(300f, 10f).towardNext) // below the minimum fling velocity (400 at density 1)
        assertFalse(intent(500f, 10f, dx = 20f).towardNext) // the drag went sideways
        // a negative velocity points toward the previous page.
        assertTrue(intent(-500f, 10f).towardPrev)
        // a fling at the edge turns the page only without a transition
        assertFalse(intent(500f, 0f, atBottom = true).towardNext)
        m.discretePageTurnTransition = DiscretePageTurnTransition.NONE
        assertTrue(intent(500f, 0f, atBottom = true).towardNext)
        assertTrue(m.shouldFlingPageTurnAtCurrentScreenEdge(FlingPageTurnEdgeCheckArgs(true, false, true, false)))
        assertFalse(m.shouldFlingPageTurnAtCurrentScreenEdge(FlingPageTurnEdgeCheckArgs(true, false, false, true)))
        // edges allow PAGE_TURN_EDGE_EPSILON around the viewport at 0..1000
        assertEquals(VerticalPageTurnEdgeResult(true, true), m.isAtVerticalPageTurnEdge(RectF(0f, -2f, 500f, 1002f)))
        // 2 past each edge still counts as being at the edge, 3 does not.
        assertEquals(VerticalPageTurnEdgeResult(false, false), m.isAtVerticalPageTurnEdge(RectF(0f, -3f, 500f, 1003f)))
        assertEquals(HorizontalPageTurnEdgeResult(atRight = false, atLeft = true), m.isAtHorizontalPageTurnEdge(RectF(0f, 0f, 1000f, 1000f)))
        assertFalse(hasMeaningfulScrollableOverflow(1080.5f, 1080f))
        // 0.5 px of overflow is ignored, while 2 px counts.
        assertTrue(hasMeaningfulScrollableOverflow(1082f, 1080f))
    }

    @Test
    fun transitionResolverBranches() {
        val m = VBoxManager().withPages()
        val fallback = RxScrollerArgs()
        val rebound = RxScrollerArgs()
        fun slide(type: FlingActionType) = RxScrollerArgs().apply { flingActionType = type }
        fun resolve(slide: RxScrollerArgs?, turned: Boolean, reboundArgs: RxScrollerArgs? = rebound) =
            m.resolvePageTurnTransitionScrollerArgs(PageTurnTransitionScrollerResolveArgs(slide, { turned }, { reboundArgs }, { fallback }))
        // with a transition the slide runs to its end, and the fallback stands in for no slide
        val next = slide(FlingActionType.NEXT_SCREEN)
        assertSame(next, resolve(next, true))
        assertFalse(next.enabledAbortFlingAnimation)
        assertSame(fallback, resolve(null, true))
        m.discretePageTurnTransition = DiscretePageTurnTransition.NONE
        // with no transition and no slide, the rebound args win when present; otherwise the
        // fallback is used.
        assertSame(rebound, resolve(null, true))
        assertSame(fallback, resolve(null, true, reboundArgs = null))
        // a slide that did not turn the page is swapped for the rebound.
        assertSame(rebound, resolve(next, false))
        val settled = resolve(next, true)
        // a slide that turned the page gets a zero limit rect and is made abortable.
        assertEquals(RectF(0f, 0f, 0f, 0f), settled.limitRect)
        assertTrue(settled.enabledAbortFlingAnimation)
        val inPage = slide(FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN)
        // a scroll within the current screen passes through unchanged.
        assertSame(inPage, resolve(inPage, false))
    }
}
