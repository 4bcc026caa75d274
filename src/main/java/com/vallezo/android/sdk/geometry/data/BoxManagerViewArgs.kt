/*
 * Immutable view state with a scale defaulting to 1 and the viewport's left-top offset.
 */
package com.vallezo.android.sdk.geometry.data

data class BoxManagerViewArgs(
    val scale: Float = 1F,
    val viewportLeft: Float,
    val viewportTop: Float
)
