/*
 * Extension entry points that let a BoxManager step its viewport forward or back. Each call builds
 * a fresh snapshot, has the factory pick a ViewportNavigation for it, checks whether a step is
 * possible, computes a command and hands it to ViewportNavigationCommandApplier. False comes back
 * when no step is possible, no command is computed, or the applier returns false.
 */
package com.vallezo.android.sdk.geometry.navigation

import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.data.ScreenScrollArgs

/**
 * The single route by which commands reach the applier; its Boolean passes through unchanged to
 * the next and prev functions.
 */
fun BoxManager.applyViewportCommand(command: ViewportNavigationCommand): Boolean {
    return ViewportNavigationCommandApplier.execute(this, command)
}

fun BoxManager.viewportNavigateCanNext(
    factory: ViewportNavigationFactory = DefaultViewportNavigationFactory(),
): Boolean {
    // The snapshot is rebuilt on every call, so the answer reflects the manager's state right now;
    // the same snapshot feeds both the factory and canNext.
    val snapshot = buildViewportNavigationSnapshot()
    return factory.create(snapshot).canNext(snapshot)
}

fun BoxManager.viewportNavigateCanPrev(
    factory: ViewportNavigationFactory = DefaultViewportNavigationFactory(),
): Boolean {
    val snapshot = buildViewportNavigationSnapshot()
    return factory.create(snapshot).canPrev(snapshot)
}

fun BoxManager.viewportNavigateNext(
    args: ScreenScrollArgs = ScreenScrollArgs(),
    factory: ViewportNavigationFactory = DefaultViewportNavigationFactory(),
): Boolean {
    val snapshot = buildViewportNavigationSnapshot()
    val navigation = factory.create(snapshot)
    val navArgs = ViewportNavigationArgs(args)
    if (!navigation.canNext(snapshot)) return false
    // computeNext may still return null after canNext passed, and that also yields false without
    // applying anything.
    val command = navigation.computeNext(snapshot, navArgs) ?: return false
    return applyViewportCommand(command)
}

fun BoxManager.viewportNavigatePrev(
    args: ScreenScrollArgs = ScreenScrollArgs(),
    factory: ViewportNavigationFactory = DefaultViewportNavigationFactory(),
): Boolean {
    val snapshot = buildViewportNavigationSnapshot()
    val navigation = factory.create(snapshot)
    val navArgs = ViewportNavigationArgs(args)
    if (!navigation.canPrev(snapshot)) return false
    val command = navigation.computePrev(snapshot, navArgs) ?: return false
    return applyViewportCommand(command)
}
