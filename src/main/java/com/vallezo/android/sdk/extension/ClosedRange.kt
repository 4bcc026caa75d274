package com.vallezo.android.sdk.extension

// the two ranges share at least one value, bounds included
fun ClosedRange<Float>.intersected(other: ClosedRange<Float>): Boolean =
    start <= other.endInclusive && other.start <= endInclusive
