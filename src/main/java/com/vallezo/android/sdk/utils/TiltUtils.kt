package com.vallezo.android.sdk.utils

import com.vallezo.android.sdk.data.note.TouchPoint

object TiltUtils {

    // Unpacks the tilt bytes stored in size: low byte is tiltX, next byte is tiltY.
    @JvmStatic
    fun updateTiltFromSize(srcPoint: TouchPoint) {
        val sizeValue = srcPoint.size.toInt()
        val tiltX = sizeValue and 0x00ff
        // Unmasked, so toByte keeps only this value's low byte.
        val tiltY = sizeValue shr 8
        srcPoint.tiltX = tiltX.toByte()
        srcPoint.tiltY = tiltY.toByte()
    }

    // Packs tiltY into the high bits and tiltX into the low byte of size.
    @JvmStatic
    fun updateSizeFromTilt(srcPoint: TouchPoint) {
        // tiltX is masked so a negative byte cannot set the high bits. For example, tiltX -1 and
        // tiltY 2 give 767.
        val size = (srcPoint.tiltY.toInt() shl 8 or (srcPoint.tiltX.toInt() and 0x00ff))
        srcPoint.size = size.toFloat()
    }
}
