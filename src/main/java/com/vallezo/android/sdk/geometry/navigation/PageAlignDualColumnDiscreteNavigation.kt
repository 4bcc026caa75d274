/*
 * Wraps a DualColumnDiscreteNavigation and forwards its availability checks unchanged. When the
 * viewport does not fit the page, dual-column flips get an alignment flag: next sets
 * alignViewportTopToPageStart and prev sets alignViewportBottomToPageEnd. Commands of any other
 * type, and every command when the viewport fits the page, are returned exactly as the delegate
 * produced them. A delegate null stays null.
 */
package com.vallezo.android.sdk.geometry.navigation

class PageAlignDualColumnDiscreteNavigation(
    private val delegate: DualColumnDiscreteNavigation = DualColumnDiscreteNavigation(),
) : ViewportNavigation {
    private fun withNextPageAlign(command: ViewportNavigationCommand): ViewportNavigationCommand {
        // Only DualColumnDiscreteFlip has these flags; copy keeps the delegate's other fields.
        if (command !is ViewportNavigationCommand.DualColumnDiscreteFlip) return command
        return command.copy(alignViewportTopToPageStart = true)
    }

    private fun withPrevPageAlign(command: ViewportNavigationCommand): ViewportNavigationCommand {
        if (command !is ViewportNavigationCommand.DualColumnDiscreteFlip) return command
        return command.copy(alignViewportBottomToPageEnd = true)
    }

    override fun canNext(snapshot: ViewportNavigationSnapshot): Boolean {
        return delegate.canNext(snapshot)
    }

    override fun canPrev(snapshot: ViewportNavigationSnapshot): Boolean {
        return delegate.canPrev(snapshot)
    }

    override fun computeNext(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        val command = delegate.computeNext(snapshot, args) ?: return null
        if (snapshot.viewportFitsPage) return command
        return withNextPageAlign(command)
    }

    override fun computePrev(
        snapshot: ViewportNavigationSnapshot,
        args: ViewportNavigationArgs,
    ): ViewportNavigationCommand? {
        val command = delegate.computePrev(snapshot, args) ?: return null
        if (snapshot.viewportFitsPage) return command
        return withPrevPageAlign(command)
    }
}
