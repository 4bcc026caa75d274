/*
 * Immutable line segment between a start point and an end point.
 */
package com.vallezo.android.sdk.data.note.line

data class Line(val startX:Float, val startY:Float, val endX : Float, val endY:Float)
