/*
 * Steps a viewport forward or back: canNext and canPrev test a snapshot, and the compute methods
 * build a command from it, possibly null.
 */
package com.vallezo.android.sdk.geometry.navigation

interface ViewportNavigation {
    fun canNext(snapshot: ViewportNavigationSnapshot): Boolean
    fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean
    fun computeNext(snapshot: ViewportNavigationSnapshot, args: ViewportNavigationArgs): ViewportNavigationCommand?
    fun computePrev(snapshot: ViewportNavigationSnapshot, args: ViewportNavigationArgs): ViewportNavigationCommand?
}
