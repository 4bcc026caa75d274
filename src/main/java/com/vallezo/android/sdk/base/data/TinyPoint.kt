/*
 * Compact point sample that keeps pressure and size as Short and time as Int.
 */
package com.vallezo.android.sdk.base.data

data class TinyPoint(var x: Float = 0.0f,
                     var y: Float = 0.0f,
                     var pressure: Short = 0,
                     var size: Short = 0,
                     var time: Int = 0)
