/*
 * Decides whether flings and edge positions should turn a page, and builds the scroller arguments
 * used for the transition. The edge checks compare the viewport's left or top offset with the
 * display bounds within PAGE_TURN_EDGE_EPSILON. The fling resolvers turn velocity and distance
 * into next or previous intents, and they also accept flings at an edge when
 * discretePageTurnTransition is NONE. Those intents and edge flags feed
 * shouldFlingPageTurnAtCurrentScreenEdge. resolvePageTurnTransitionScrollerArgs then picks the
 * slide args, a rebound, the fallback or zero-velocity settled args. The two width helpers report
 * whether content overflows the view by more than a pixel.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.RectF

import com.vallezo.android.sdk.geometry.data.DiscretePageTurnTransition
import com.vallezo.android.sdk.rx.RxScrollerArgs

/**
 * Tolerance in pixels within which the viewport still counts as touching a display edge.
 */
const val PAGE_TURN_EDGE_EPSILON = 2f

fun BoxManager.createSettledScrollerArgs(flingActionType: RxScrollerArgs.FlingActionType): RxScrollerArgs {
    val settledX = viewport.box.left
    val settledY = viewport.box.top
    return RxScrollerArgs().apply {
        startX = settledX
        startY = settledY
        velocityX = 0f
        velocityY = 0f
        // A zero-size limit at the current position pins the scroller where it already is.
        limitRect = RectF(settledX, settledY, settledX, settledY)
        this.flingActionType = flingActionType
        enabledAbortFlingAnimation = true
    }
}

fun BoxManager.isAtHorizontalPageTurnEdge(display: RectF): HorizontalPageTurnEdgeResult {
    // This is the largest left offset at which the viewport still fits. For example, a display
    // spanning 0 to 3000 with a viewport width of 1000 gives 2000, so a viewport left of 1998 or
    // more counts as at the next edge.
    val right = display.right - viewport.width()
    val left = display.left
    val atNextEdge = viewport.left() >= right - PAGE_TURN_EDGE_EPSILON
    val atPrevEdge = viewport.left() <= left + PAGE_TURN_EDGE_EPSILON
    return HorizontalPageTurnEdgeResult(
        atRight = atNextEdge,
        atLeft = atPrevEdge,
    )
}

fun BoxManager.isAtVerticalPageTurnEdge(display: RectF): VerticalPageTurnEdgeResult {
    // Same rule vertically: the bottom limit is the display bottom minus the viewport height.
    val bottom = display.bottom - viewport.height()
    val top = display.top
    val atBottom = viewport.top() >= bottom - PAGE_TURN_EDGE_EPSILON
    val atTop = viewport.top() <= top + PAGE_TURN_EDGE_EPSILON
    return VerticalPageTurnEdgeResult(
        atBottom = atBottom,
        atTop = atTop,
    )
}

fun BoxManager.resolveHorizontalFlingPageTurnIntent(
    args: HorizontalFlingPageTurnIntentArgs,
): FlingPageTurnIntentResult {
    val minFlingVelocity = BoxManager.minFlingVelocity
    // Allows velocities equal to the other axis. This flag is used only for edge turns when the
    // transition is NONE.
    val isFling = Math.abs(args.velocityX) >= minFlingVelocity &&
        Math.abs(args.velocityX) >= Math.abs(args.velocityY)
    // Requires the horizontal velocity to strictly exceed the vertical one and distanceX to exceed
    // distanceY. An intent built this way holds in every transition mode.
    val isFlingToNextScreen = Math.abs(args.velocityX) > Math.abs(args.velocityY) &&
        args.distanceX > args.distanceY &&
        Math.abs(args.velocityX) >= minFlingVelocity
    // The screen-flip branch applies in every mode. The edge branch applies only when the
    // transition is NONE, the matching edge is reached and the fling passes isFling.
    return FlingPageTurnIntentResult(
        towardNext = (isFlingToNextScreen && args.isNextByVelocity) ||
            (discretePageTurnTransition == DiscretePageTurnTransition.NONE &&
                args.atNextEdge &&
                isFling &&
                args.isNextByVelocity),
        towardPrev = (isFlingToNextScreen && args.isPrevByVelocity) ||
            (discretePageTurnTransition == DiscretePageTurnTransition.NONE &&
                args.atPrevEdge &&
                isFling &&
                args.isPrevByVelocity),
    )
}

fun BoxManager.resolveVerticalFlingPageTurnIntent(
    args: VerticalFlingPageTurnIntentArgs,
): FlingPageTurnIntentResult {
    val minFlingVelocity = BoxManager.minFlingVelocity
    val isFling = Math.abs(args.velocityY) >= minFlingVelocity &&
        Math.abs(args.velocityY) >= Math.abs(args.velocityX)
    val isFlingToNextScreen = Math.abs(args.velocityY) > Math.abs(args.velocityX) &&
        args.distanceY > args.distanceX &&
        Math.abs(args.velocityY) >= minFlingVelocity
    // Direction comes from the sign of velocityY: positive means next and negative means previous.
    // A zero velocity yields neither.
    return FlingPageTurnIntentResult(
        towardNext = (isFlingToNextScreen && args.velocityY > 0) ||
            (discretePageTurnTransition == DiscretePageTurnTransition.NONE &&
                args.atBottom &&
                isFling &&
                args.velocityY > 0),
        towardPrev = (isFlingToNextScreen && args.velocityY < 0) ||
            (discretePageTurnTransition == DiscretePageTurnTransition.NONE &&
                args.atTop &&
                isFling &&
                args.velocityY < 0),
    )
}

fun BoxManager.shouldFlingPageTurnAtCurrentScreenEdge(
    args: FlingPageTurnEdgeCheckArgs,
): Boolean {
    // Non-NONE transitions never trigger edge page turns here.
    if (discretePageTurnTransition != DiscretePageTurnTransition.NONE) {
        return false
    }
    return (args.towardNext && args.atNextEdge) || (args.towardPrev && args.atPrevEdge)
}

fun BoxManager.resolvePageTurnTransitionScrollerArgs(
    args: PageTurnTransitionScrollerResolveArgs,
): RxScrollerArgs {
    if (discretePageTurnTransition != DiscretePageTurnTransition.NONE) {
        // With a null slideArgs, the safe call does nothing and the fallback is returned.
        args.slideArgs?.enabledAbortFlingAnimation = false
        return args.slideArgs ?: args.fallback()
    }

    val originalSlideArgs = args.slideArgs
    if (originalSlideArgs == null) {
        return args.rebound() ?: args.fallback()
    }

    // Only the two screen-flip fling types get instant page-turn handling. Every other type keeps
    // the original slide, with abort animation disabled.
    when (originalSlideArgs.flingActionType) {
        RxScrollerArgs.FlingActionType.NEXT_SCREEN,
        RxScrollerArgs.FlingActionType.PREV_SCREEN -> {
            // If the instant turn is not applied, a rebound is tried before the fallback.
            if (!args.applyInstantPageTurn()) {
                return args.rebound() ?: args.fallback()
            }
            // Zero-velocity args at the current viewport position keep the fling type after the
            // instant turn.
            return createSettledScrollerArgs(originalSlideArgs.flingActionType)
        }

        else -> {
            originalSlideArgs.enabledAbortFlingAnimation = false
            return originalSlideArgs
        }
    }
}

// Overflow only counts when it exceeds the view by more than one pixel.
fun hasMeaningfulScrollableOverflow(
    displayInfoWidth: Float,
    viewWidth: Float,
): Boolean {
    // For example, a width of 1001.5 against a 1000 view returns true, while 1001 returns false.
    return displayInfoWidth > viewWidth + 1f
}

fun shouldSuppressEdgePageTurnForZoomedContent(
    originDisplayInfoWidth: Float,
    viewWidth: Float,
): Boolean {
    // The arguments are passed by name, so the order in which they are listed does not change the
    // result.
    return hasMeaningfulScrollableOverflow(
        viewWidth = viewWidth,
        displayInfoWidth = originDisplayInfoWidth,
    )
}
