/*
 * Per-call navigation options; here only screen-scroll settings, defaulting to ScreenScrollArgs().
 */
package com.vallezo.android.sdk.geometry.navigation

import com.vallezo.android.sdk.geometry.data.ScreenScrollArgs

data class ViewportNavigationArgs(
    val screenScroll: ScreenScrollArgs = ScreenScrollArgs(),
)
