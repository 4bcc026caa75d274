package com.vallezo.android.sdk.geometry.extractor

/**
 * A dashed line has the arguments of a solid one; the dashes are drawn, not extracted.
 */
object DashLineArgsExtractor : IGeometryArgsExtractor by LineArgsExtractor
