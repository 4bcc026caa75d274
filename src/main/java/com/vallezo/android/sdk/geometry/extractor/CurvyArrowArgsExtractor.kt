package com.vallezo.android.sdk.geometry.extractor

/**
 * A curve with a head where the stroke ends: the curve's arguments, whose points keep the drawing
 * order, so the head goes at the last one.
 */
object CurvyArrowArgsExtractor : IGeometryArgsExtractor by CurveArgsExtractor
