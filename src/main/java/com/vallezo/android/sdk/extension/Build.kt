package com.vallezo.android.sdk.extension

import android.os.Build

/**
 * Returns true if the current Android API level is at or above the given one.
 */
fun isApiLevelAbove(buildCode: Int): Boolean = Build.VERSION.SDK_INT >= buildCode

/**
 * Returns true if the current Android API level is below the given one.
 */
fun isApiLevelBelow(buildCode: Int): Boolean = Build.VERSION.SDK_INT < buildCode

/**
 * Returns true if any of the device's supported ABIs contains the given architecture.
 *
 * E.g. `arm`, or `x86_64`.
 */
fun isCPUArchitectureSupported(cPUArchitecture: String): Boolean {
    // Matching is by substring, not equality, so "arm" also accepts "arm64-v8a" and "x86" also
    // accepts "x86_64".
    for (s in Build.SUPPORTED_ABIS) {
        if (s.contains(cPUArchitecture)) return true
    }
    return false
}
