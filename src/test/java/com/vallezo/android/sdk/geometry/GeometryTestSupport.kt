package com.vallezo.android.sdk.geometry

import com.vallezo.android.sdk.data.note.TouchPoint
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

fun pts(vararg xy: Number): List<TouchPoint> = xy.toList().chunked(2) { TouchPoint(it[0].toFloat(), it[1].toFloat()) }

/** n + 1 points on the ellipse around (cx, cy), turn radians from the angle from: a closed loop by default. */
fun oval(cx: Float, cy: Float, rx: Float, ry: Float, n: Int = 36, from: Double = 0.0, turn: Double = 2 * PI): List<TouchPoint> =
    (0..n).map { TouchPoint(cx + rx * cos(from + turn * it / n).toFloat(), cy + ry * sin(from + turn * it / n).toFloat()) }
