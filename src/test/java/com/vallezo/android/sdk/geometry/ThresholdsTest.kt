/*
 * checks that the geometry thresholds are read from Android resources. The SDK's own R ids must
 * match the app's generated R, and GeometryConfigurations.INSTANCE must yield the expected values
 * from the resources Robolectric loads.
 */
package com.vallezo.android.sdk.geometry

import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.degreeToRad
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class ThresholdsTest {

    @Test
    fun thresholdsAreReadFromTheResourcesUnderTheSdkIds() {
        // every id the SDK's hand-written R gives names the same resource in the app's built R
        listOf("dimen", "fraction", "integer").forEach { type ->
            val built = Class.forName("io.github.ixlevel.R\$$type")
            Class.forName("com.vallezo.android.sdk.geometry.R\$$type").fields.forEach {
                // getField throws when the built R lacks the name, which fails the test just as a
                // mismatched id would.
                assertEquals(it.name, built.getField(it.name).getInt(null), it.getInt(null))
            }
        }
        val config = GeometryConfigurations.INSTANCE
        // dimensions come back in pixels, so they are compared as dp values times the density.
        val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
        assertEquals(5 * density, config.pathResampleSpacing)
        assertEquals(12 * density, config.guidelineNearThreshold)
        assertEquals(0.1f, config.pathResampleMaxSpacingPercent, 1e-6f)
        // 0.05π radians is 9 degrees.
        assertEquals(PI.toFloat() * 0.05f, config.parallelMistakenRad, 1e-6f)
        assertEquals(1.2f, config.rhombusEdgeLenRatioMistakeThreshold, 1e-3f)
        assertEquals(80.0, config.rightAngleCorrectMinThreshold, 0.01)
        assertEquals(10, config.waveLineExpectationFactor)
        assertEquals(3f.degreeToRad(), config.parallelDefaultMistakeThreshold)
    }
}
