/*
 * The two axes along which a viewport scrolls.
 */
package com.vallezo.android.sdk.geometry.navigation

enum class ViewportScrollAxis {
    VERTICAL,
    HORIZONTAL
}
