/*
 * Navigation that never moves: both availability checks return false and both compute methods
 * return null. It can be used wherever a ViewportNavigation is required but no movement should
 * happen.
 */
package com.vallezo.android.sdk.geometry.navigation

object NonNavigableViewportNavigation : ViewportNavigation {
    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean = false

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean = false

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? = null

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? = null
}
