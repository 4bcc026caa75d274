/*
 * Holds the tuning values for geometry recognition: each threshold, spacing and factor is read
 * once from app resources through ResManager into a static final field when the class initializes,
 * and the singleton INSTANCE exposes them through plain getters. Dimension resources go through
 * getDimension, fraction resources through getFloat and integer resources through getInteger, so
 * callers get resolved numbers rather than resource ids. A few values are derived while loading,
 * one scaled by pi and two converted from degrees, and some are fixed literals rather than
 * resources. Nothing is reloaded, so a resource changed after initialization is not seen.
 */
package com.vallezo.android.sdk.geometry.data;

import com.vallezo.android.sdk.base.utils.ResManager;
import com.vallezo.android.sdk.geometry.R;
import com.vallezo.android.sdk.geometry.utils.GeometryUtils;

public final class GeometryConfigurations {
    /**
     * Created before the static fields below are assigned, which does no harm because the
     * constructor reads none of them and the getters only run later.
     */
    public static final GeometryConfigurations INSTANCE = new GeometryConfigurations();

    private GeometryConfigurations() {
    }

    /**
     * Like every resource-backed field here, this is resolved during class initialization, the
     * first time any member of the class is touched.
     */
    private static final float pathResampleSpacing = ResManager.INSTANCE.getDimension(R.dimen.path_resample_spacing);

    private static final float pathResampleMinSpacing = ResManager.INSTANCE.getDimension(R.dimen.path_resample_min_spacing);

    /**
     * Fraction resources arrive as plain floats and are returned unchanged; this percent pair is
     * kept apart from the absolute spacing pair above.
     */
    private static final float pathResampleSpacingPercent = ResManager.INSTANCE.getFloat(R.fraction.path_resample_spacing_percent);

    private static final float pathResampleMaxSpacingPercent = ResManager.INSTANCE.getFloat(R.fraction.path_resample_max_spacing_percent);

    public final float getPathResampleSpacing() {
        return pathResampleSpacing;
    }

    public final float getPathResampleMinSpacing() {
        return pathResampleMinSpacing;
    }

    public final float getPathResampleSpacingPercent() {
        return pathResampleSpacingPercent;
    }

    public final float getPathResampleMaxSpacingPercent() {
        return pathResampleMaxSpacingPercent;
    }

    /**
     * Turns a fraction of a half turn into radians by multiplying by pi; for example a fraction of
     * 0.05 gives about 0.157 rad, roughly 9 degrees.
     */
    private static final float parallelMistakenRad = ((float) 3.141592653589793d) * ResManager.INSTANCE.getFloat(R.fraction.parallel_mistaken_percent);

    public final float getParallelMistakenRad() {
        return parallelMistakenRad;
    }

    /**
     * The guideline lengths and distances below are all read with getDimension, while the two
     * parallel thresholds after them come from fraction resources via getFloat.
     */
    private static final float guidelineExtendLengthForAlign = ResManager.INSTANCE.getDimension(R.dimen.guideline_extend_length_for_align);

    private static final float guidelineExtendLengthForParallel = ResManager.INSTANCE.getDimension(R.dimen.guideline_extend_length_for_parallel);

    private static final float guidelineStickyDistance = ResManager.INSTANCE.getDimension(R.dimen.guideline_sticky_distance);

    private static final float guidelineStickyDistanceForStandards = ResManager.INSTANCE.getDimension(R.dimen.guideline_sticky_distance_for_standards);

    private static final float guidelineVelocityTriggerThreshold = ResManager.INSTANCE.getDimension(R.dimen.guideline_velocity_trigger_threshold);

    /**
     * The align threshold is a dimension, while the parallel distance threshold below is a
     * fraction, so the two are in different units.
     */
    private static final float guidelineAlignThreshold = ResManager.INSTANCE.getDimension(R.dimen.guideline_align_threshold);

    private static final float guidelineNearThreshold = ResManager.INSTANCE.getDimension(R.dimen.guideline_near_threshold);

    private static final float guidelineParallelDistanceThreshold = ResManager.INSTANCE.getFloat(R.fraction.guideline_parallel_distance_threshold);

    private static final float guidelineParallelDegThreshold = ResManager.INSTANCE.getFloat(R.fraction.guideline_parallel_deg_threshold);

    public final float getGuidelineExtendLengthForAlign() {
        return guidelineExtendLengthForAlign;
    }

    public final float getGuidelineExtendLengthForParallel() {
        return guidelineExtendLengthForParallel;
    }

    public final float getGuidelineStickyDistance() {
        return guidelineStickyDistance;
    }

    public final float getGuidelineStickyDistanceForStandards() {
        return guidelineStickyDistanceForStandards;
    }

    public final float getGuidelineVelocityTriggerThreshold() {
        return guidelineVelocityTriggerThreshold;
    }

    public final float getGuidelineAlignThreshold() {
        return guidelineAlignThreshold;
    }

    public final float getGuidelineNearThreshold() {
        return guidelineNearThreshold;
    }

    public final float getGuidelineParallelDistanceThreshold() {
        return guidelineParallelDistanceThreshold;
    }

    public final float getGuidelineParallelDegThreshold() {
        return guidelineParallelDegThreshold;
    }

    private static final float angleRadiusMaxPercent = ResManager.INSTANCE.getFloat(R.fraction.angle_radius_max_percent);

    private static final float angleSingleRadiusMaxPercent = ResManager.INSTANCE.getFloat(R.fraction.angle_single_radius_max_percent);

    private static final float angleDefaultRadius = ResManager.INSTANCE.getDimension(R.dimen.angle_default_radius);

    /**
     * Degree literals, not resources; being compile-time constants they are copied into calling
     * code, so changing them means recompiling every user.
     */
    public static final float angleDegreeRangeMin = 5.0f;

    public static final float angleDegreeRangeMax = 175.0f;

    /**
     * A 0.1 literal rather than a loaded value; it equals lineDefaultMistakePercent and
     * pointCleanDefaultPercent but is a separate constant, so each can change alone.
     */
    public static final float angleDefaultMistakePercent = 0.1f;

    private static final float angleDefaultStrokeWidth = ResManager.INSTANCE.getFloat(R.fraction.angle_default_stroke_width);

    private static final float angleDefaultTextSize = ResManager.INSTANCE.getFloat(R.fraction.angle_default_text_size);

    public final float getAngleRadiusMaxPercent() {
        return angleRadiusMaxPercent;
    }

    public final float getAngleSingleRadiusMaxPercent() {
        return angleSingleRadiusMaxPercent;
    }

    public final float getAngleDefaultRadius() {
        return angleDefaultRadius;
    }

    public final float getAngleDefaultStrokeWidth() {
        return angleDefaultStrokeWidth;
    }

    public final float getAngleDefaultTextSize() {
        return angleDefaultTextSize;
    }

    /**
     * Stored as double though read as float; the widening keeps the float value exactly, and
     * callers working in double need no cast.
     */
    private static final double rightAngleCorrectMinThreshold = (double) ResManager.INSTANCE.getFloat(R.fraction.right_angle_correct_min_threshold);

    private static final double rightAngleCorrectMaxThreshold = (double) ResManager.INSTANCE.getFloat(R.fraction.right_angle_correct_max_threshold);

    public final double getRightAngleCorrectMinThreshold() {
        return rightAngleCorrectMinThreshold;
    }

    public final double getRightAngleCorrectMaxThreshold() {
        return rightAngleCorrectMaxThreshold;
    }

    /**
     * An absolute dimension paired with a fraction; how the two combine is left to callers.
     */
    private static final float triangleStraightMinThreshold = ResManager.INSTANCE.getDimension(R.dimen.triangle_straight_min_threshold);

    private static final float triangleStraightThresholdPercent = ResManager.INSTANCE.getFloat(R.fraction.triangle_straight_threshold_percent);

    public final float getTriangleStraightMinThreshold() {
        return triangleStraightMinThreshold;
    }

    public final float getTriangleStraightThresholdPercent() {
        return triangleStraightThresholdPercent;
    }

    /**
     * The circle/oval difference comes both as an absolute dimension and as a fraction, plus a
     * separate width-to-height rate.
     */
    private static final float circleOvalDifferThreshold = ResManager.INSTANCE.getDimension(R.dimen.circle_oval_diff_threshold);

    private static final float circleOvalDifferThresholdPercent = ResManager.INSTANCE.getFloat(R.fraction.circle_oval_diff_threshold_percent);

    private static final float ovalWidthHeightRateThreshold = ResManager.INSTANCE.getFloat(R.fraction.oval_width_height_rate_threshold);

    public final float getCircleOvalDifferThreshold() {
        return circleOvalDifferThreshold;
    }

    public final float getCircleOvalDifferThresholdPercent() {
        return circleOvalDifferThresholdPercent;
    }

    public final float getOvalWidthHeightRateThreshold() {
        return ovalWidthHeightRateThreshold;
    }

    private static final float pentagramInnerPointDistancePercent = ResManager.INSTANCE.getFloat(R.fraction.pentagram_inner_point_distance_percent);

    public final float getPentagramInnerPointDistancePercent() {
        return pentagramInnerPointDistancePercent;
    }

    /**
     * This and the next two fields are each a single fraction read with getFloat and exposed as
     * is.
     */
    private static final float curlyBracketMaxHeightPercent = ResManager.INSTANCE.getFloat(R.fraction.curly_bracket_max_height_percent);

    public final float getCurlyBracketMaxHeightPercent() {
        return curlyBracketMaxHeightPercent;
    }

    private static final float turningPointThresholdPercent = ResManager.INSTANCE.getFloat(R.fraction.turning_point_threshold_percent);

    public final float getTurningPointThresholdPercent() {
        return turningPointThresholdPercent;
    }

    private static final float minArrowWidthPercent = ResManager.INSTANCE.getFloat(R.fraction.min_arrow_width_percent);

    public final float getMinArrowWidthPercent() {
        return minArrowWidthPercent;
    }

    /**
     * Integer resources read via getInteger; these stay ints, unlike the float-valued fields
     * around them.
     */
    private static final int waveLineExpectationFactor = ResManager.INSTANCE.getInteger(R.integer.wave_line_expectation_factor);

    private static final int waveLineDeviationFactor = ResManager.INSTANCE.getInteger(R.integer.wave_line_deviation_factor);

    private static final int waveLinePeakFactor = ResManager.INSTANCE.getInteger(R.integer.wave_line_peak_factor);

    private static final int waveLineMinTurningPointCount = ResManager.INSTANCE.getInteger(R.integer.wave_line_min_turning_point_count);

    public final int getWaveLineExpectationFactor() {
        return waveLineExpectationFactor;
    }

    public final int getWaveLineDeviationFactor() {
        return waveLineDeviationFactor;
    }

    public final int getWaveLinePeakFactor() {
        return waveLinePeakFactor;
    }

    public final int getWaveLineMinTurningPointCount() {
        return waveLineMinTurningPointCount;
    }

    private static final int polylineToWaveLineThreshold = ResManager.INSTANCE.getInteger(R.integer.polyline_to_wave_line_threshold);

    public final int getPolylineToWaveLineThreshold() {
        return polylineToWaveLineThreshold;
    }

    private static final float polygonKneePointMinSpacing = ResManager.INSTANCE.getDimension(R.dimen.polygon_knee_point_min_spacing);

    public final float getPolygonKneePointMinSpacing() {
        return polygonKneePointMinSpacing;
    }

    private static final float lineMinMistakenDistance = ResManager.INSTANCE.getDimension(R.dimen.line_min_mistaken_distance);

    private static final float lineMaxMistakenDistance = ResManager.INSTANCE.getDimension(R.dimen.line_max_mistaken_distance);

    private static final float linePointResampleSpacing = ResManager.INSTANCE.getDimension(R.dimen.line_point_resample_spacing);

    /**
     * Read from a fraction resource and returned without any degree-to-radian conversion, unlike
     * parallelMistakenRad and the two degreeToRad fields below.
     */
    private static final float lineMistakeDegree = ResManager.INSTANCE.getFloat(R.fraction.line_mistake_degree);

    public final float getLineMinMistakenDistance() {
        return lineMinMistakenDistance;
    }

    public final float getLineMaxMistakenDistance() {
        return lineMaxMistakenDistance;
    }

    public final float getLinePointResampleSpacing() {
        return linePointResampleSpacing;
    }

    public final float getLineMistakeDegree() {
        return lineMistakeDegree;
    }

    /**
     * Computed by GeometryUtils.degreeToRad during class initialization from a fixed 3 degrees,
     * not from a resource.
     */
    private static final float parallelDefaultMistakeThreshold = GeometryUtils.INSTANCE.degreeToRad(3.0f);

    /**
     * Same conversion from a fixed 10 degrees; both degree inputs are literals, so only a code
     * change can move them.
     */
    private static final float squareBracketVerticalMistakeThreshold = GeometryUtils.INSTANCE.degreeToRad(10.0f);

    public final float getParallelDefaultMistakeThreshold() {
        return parallelDefaultMistakeThreshold;
    }

    public final float getSquareBracketVerticalMistakeThreshold() {
        return squareBracketVerticalMistakeThreshold;
    }

    /**
     * Fraction loaded with getFloat and returned unchanged.
     */
    private static final float rhombusEdgeLenRatioMistakeThreshold = ResManager.INSTANCE.getFloat(R.fraction.rhombus_edge_len_ratio_mistake_threshold);

    public final float getRhombusEdgeLenRatioMistakeThreshold() {
        return rhombusEdgeLenRatioMistakeThreshold;
    }

    /**
     * Fixed literals with no getters; as compile-time constants they are inlined where used, like
     * the angle range constants above.
     */
    public static final float pointCleanDefaultPercent = 0.1f;

    public static final int pointCleanMinSize = 10;

    public static final float lineDefaultMistakePercent = 0.1f;

    /**
     * Both values are in degrees, unlike the radian thresholds loaded above.
     */
    public static final float polylineVertexDeltaDegree = 10.0f;

    public static final float kneePointDeltaDegreeDefault = 15.0f;
}
