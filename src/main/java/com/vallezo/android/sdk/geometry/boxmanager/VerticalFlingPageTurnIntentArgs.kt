/*
 * Holds the velocity, distance and edge flags for a vertical fling page turn.
 */
package com.vallezo.android.sdk.geometry.boxmanager

data class VerticalFlingPageTurnIntentArgs(
    val velocityY: Float,
    val velocityX: Float,
    val distanceY: Float,
    val distanceX: Float,
    val atBottom: Boolean,
    val atTop: Boolean
)
