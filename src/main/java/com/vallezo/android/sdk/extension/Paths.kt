package com.vallezo.android.sdk.extension

import android.graphics.Path
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.extension.resample

object Paths {
    /**
     * Points every spacing pixels along the path's contours.
     */
    @JvmStatic
    fun resample(path: Path, spacing: Number): List<TouchPoint> = path.resample(spacing)
}
