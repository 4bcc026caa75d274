package com.vallezo.android.sdk.geometry

import com.vallezo.android.sdk.base.utils.ResManager
import com.vallezo.android.sdk.data.note.TouchPoint
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Robolectric's application gives the SDK its resources (the recognition thresholds). */
abstract class GeometryTest {
    @Before
    fun initResources() = ResManager.init(RuntimeEnvironment.getApplication())
}

fun pts(vararg xy: Number): List<TouchPoint> = xy.toList().chunked(2) { TouchPoint(it[0].toFloat(), it[1].toFloat()) }

/** n + 1 points on the ellipse around (cx, cy), turn radians from the angle from: a closed loop by default. */
fun oval(cx: Float, cy: Float, rx: Float, ry: Float, n: Int = 36, from: Double = 0.0, turn: Double = 2 * PI): List<TouchPoint> =
    (0..n).map { TouchPoint(cx + rx * cos(from + turn * it / n).toFloat(), cy + ry * sin(from + turn * it / n).toFloat()) }
