/*
 * Holds the settings for one pen stroke style as mutable fields that Java can reach directly, plus
 * explicit getters and setters. The setters return the same instance, so a caller can chain them
 * to build a configuration. toNativeConfig copies the fields into a new native PenConfig, one
 * setter call per field. Two fields, brushShapes and alphaFactor, are not passed to that native
 * object.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Bitmap
import android.graphics.Color
import com.vallezo.android.sdk.pennative.PenConfig
import java.io.Serializable

class NeoPenConfig : Serializable {

    companion object {
        /**
         * Values for brushShape; the default brushShape is CIRCLE (0).
         */
        const val NEOPEN_BRUSH_SHAPE_CIRCLE = 0
        const val NEOPEN_BRUSH_SHAPE_ELLIPSE = 1
        const val NEOPEN_BRUSH_SHAPE_RECTANGLE = 2

        /**
         * Pen type codes start at 1, so the default type of 1 is NEOPEN_PEN_TYPE_BRUSH.
         */
        const val NEOPEN_PEN_TYPE_BRUSH = 1
        const val NEOPEN_PEN_TYPE_FOUNTAIN = 2
        const val NEOPEN_PEN_TYPE_MARKER = 3
        const val NEOPEN_PEN_TYPE_CHARCOAL = 4
        const val NEOPEN_PEN_TYPE_CHARCOAL_V2 = 5
        const val NEOPEN_PEN_TYPE_FOUNTAIN_V2 = 6
        const val NEOPEN_PEN_TYPE_PENCIL = 7
        const val NEOPEN_PEN_TYPE_BALLPOINT = 8
        const val NEOPEN_PEN_TYPE_SQUARE = 9
        const val NEOPEN_PEN_TYPE_BRUSH_SIGN = 10

        const val TILT_SCALE_VALUE = 5.0f

        /**
         * Sorts an update interval into three buckets: below 2 gives 1.0, from 2 up to below 8
         * gives 4.0, and 8 or more gives 8.0. For example, 5 falls in the middle bucket and gives
         * 4.0, while exactly 8 gives 8.0.
         */
        fun getPrecision(viewUpdateInterval: Float): Float {
            return when {
                (viewUpdateInterval < 2) -> 1.0f
                (viewUpdateInterval < 8) -> 4.0f
                else -> 8.0f
            }
       }
    }

    /**
     * Pen type, one of the NEOPEN_PEN_TYPE_* constants.
     */
    @JvmField var type: Int = 1
    @JvmField var fastMode: Boolean = false
    @JvmField var color: Int = Color.BLACK
    @JvmField var width: Float = 3.0f
    @JvmField var minWidth: Float = 0.001f
    @JvmField var rotateAngle: Int = 0
    @JvmField var tiltEnabled: Boolean = false
    @JvmField var tiltScale: Float = 3.0f
    @JvmField var directionEnabled: Boolean = false
    @JvmField var maxTouchPressure: Float = 1.0f
    @JvmField var dpi: Float = 320f
    @JvmField var displayScaleX = 1.0f
    @JvmField var displayScaleY = 1.0f
    /**
     * The default of 1.0 equals what getPrecision returns for intervals below 2.
     */
    @JvmField var scalePrecision = 1.0f

    /**
     *   Spacing distance
     */
    @JvmField var brushSpacing = 0.25f


    /**
     *   Brush settings
     */
    @JvmField var brushShape = NEOPEN_BRUSH_SHAPE_CIRCLE
    @JvmField var brushRatio = 5.0f
    @JvmField var brushAngle = 0.0f
    var brushShapes: List<Bitmap>? = null


    /**
     *   Pressure and speed sensitivity
     */
    @JvmField var pressureSensitivity = 0.3f
    @JvmField var velocitySensitivity = 0.5f

    @JvmField var velocityAmplifier = 0.0f
    @JvmField var velocityIgnoreThreshold = 0.0f
    @JvmField var velocityLowerBound = 0.0f
    @JvmField var velocityUpperBound = 0.0f

    /**
     * Remove line tremors
     * default 0.6
     */
    @JvmField var smoothLevel = 0.6f

    /**
     *  To eliminate partial very short segments at the beginning of the aerial stroke
     *  that suddenly thicken, you can hide the very short segments at the start,
     *  or only see them after they reach a certain length.
     */
    @JvmField var startPointLimit: Float = 0.0f
    @JvmField var startLengthLimit: Float = 0.0f

    @JvmField var endVelocitySensitivity: Float = 0.0f
    /**
     * Also not copied by toNativeConfig, so setting it has no effect on the PenConfig that method
     * builds.
     */
    var alphaFactor: Float = 1.0f

    /**
     * These getters return the same values as the public fields. They give Java callers
     * method-style access alongside direct field access.
     */
    fun getColor(): Int = color

    fun getMaxTouchPressure(): Float = maxTouchPressure

    fun getRotateAngle(): Int = rotateAngle

    fun getTiltScale(): Float = tiltScale

    fun getType(): Int = type

    fun getWidth(): Float = width

    fun isTiltEnabled(): Boolean = tiltEnabled

    /**
     * Puts brushRatio and brushAngle back to their initial field values, 5.0 and 0.0. brushShape
     * is left unchanged.
     */
    fun resetBrushRatioAndAngle() {
         this.brushRatio =5.0f
         this.brushAngle = 0.0f
    }

    /**
     * Returns this, like every setter below, so calls can be chained, as in
     * NeoPenConfig().setType(NEOPEN_PEN_TYPE_PENCIL).setWidth(2f).
     */
    fun setBrushSpacing(distance: Float) : NeoPenConfig {
        this.brushSpacing = distance
        return this
    }

    fun setColor(color: Int): NeoPenConfig {
        this.color = color
        return this;
    }

    fun setDisplayScaleX(displayScaleX: Float): NeoPenConfig {
        this.displayScaleX = displayScaleX
        return this;
    }

    fun setDisplayScaleY(displayScaleY: Float): NeoPenConfig {
        this.displayScaleY = displayScaleY
        return this;
    }

    fun setDpi(dpi: Float): NeoPenConfig {
        this.dpi = dpi
        return this;
    }

    fun setMaxTouchPressure(maxTouchPressure: Float): NeoPenConfig {
        this.maxTouchPressure = maxTouchPressure
        return this;
    }

    fun setRotateAngle(rotateAngle: Int): NeoPenConfig {
        this.rotateAngle = rotateAngle
        return this;
    }

    fun setTiltEnabled(enabled: Boolean): NeoPenConfig {
        this.tiltEnabled = enabled
        return this;
    }

    fun setTiltScale(tiltScale: Float): NeoPenConfig {
        this.tiltScale = tiltScale
        return this;
    }

    fun setType(type: Int): NeoPenConfig {
        this.type = type
        return this;
    }

    fun setWidth(width: Float): NeoPenConfig {
        this.width = width
        return this;
    }

    /**
     * Creates a new PenConfig on each call and passes it primitive values. Later changes to this
     * object do not reach a PenConfig that was already returned, so call this again after changing
     * settings.
     */
    fun toNativeConfig() : PenConfig {
        val config = PenConfig()
        config.setType(type)
        config.setFastMode(fastMode)
        config.setColor(color)
        config.setWidth(width)
        config.setMinWidth(minWidth)
        config.setRotateAngle(rotateAngle)
        config.setTiltEnabled(tiltEnabled)
        config.setTiltScale(tiltScale)
        config.setDirectionEnabled(directionEnabled)
        config.setMaxTouchPressure(maxTouchPressure)
        config.setDpi(dpi)
        config.setDisplayScaleX(displayScaleX)
        config.setDisplayScaleY(displayScaleY)
        config.setScalePrecision(scalePrecision)
        config.setBrushSpacing(brushSpacing)
        config.setBrushShape(brushShape)
        config.setBrushRatio(brushRatio)
        config.setBrushAngle(brushAngle)
        config.setPressureSensitivity(pressureSensitivity)
        config.setVelocitySensitivity(velocitySensitivity)
        config.setVelocityAmplifier(velocityAmplifier)
        config.setVelocityIgnoreThreshold(velocityIgnoreThreshold)
        config.setVelocityLowerBound(velocityLowerBound)
        config.setVelocityUpperBound(velocityUpperBound);
        config.setSmoothLevel(smoothLevel);
        config.setStartPointLimit(startPointLimit)
        config.setStartLengthLimit(startLengthLimit)
        config.setEndVelocitySensitivity(endVelocitySensitivity)

        return config
    }

}
