package com.vallezo.android.sdk.geometry.data

/**
 * The default moves 80% of a screen, so 20% of the previous view stays visible.
 */
data class ScreenScrollArgs(val distancePercent: Float = 0.8f) {
    companion object {
        // scroll by one full screen
        val ONE_SCREEN: ScreenScrollArgs = ScreenScrollArgs(distancePercent = 1.0f)
    }
}
