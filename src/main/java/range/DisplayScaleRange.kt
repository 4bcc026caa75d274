package range

/**
 * The allowed display scale, relative to the fit scale.
 */
data class DisplayScaleRange(val lower: Float, val upper: Float)
