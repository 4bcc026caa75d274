/*
 * Holds one point's position, pressure, size and time in small fields.
 */
package com.vallezo.android.sdk.geometry.data

data class TinyPoint(
    var x: Float = 0F,
    var y: Float = 0F,
    var pressure: Short = 0,
    var size: Short = 0,
    var time: Int = 0
)
