package com.vallezo.android.sdk.geometry.extractor

/**
 * A curve with a head at each end: the curve's arguments.
 */
object BiCurvyArrowArgsExtractor : IGeometryArgsExtractor by CurveArgsExtractor
