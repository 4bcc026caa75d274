/*
 * Null-tolerant checks and a debug description for SliceInfo; validity rests on the slice's safe
 * bitmap reporting itself valid.
 */
package com.vallezo.android.sdk.geometry.data;

import com.vallezo.android.sdk.extension.AnyKt;

public final class SliceKt {
    public static final boolean isValid(SliceInfo sliceInfo) {
        if (sliceInfo == null) {
            return false;
        }
        return sliceInfo.getSafeBitmap().isValid();
    }

    public static final boolean isValidContentNote(SliceInfo sliceInfo) {
        if (sliceInfo == null) {
            return false;
        }
        // Needs both flags; a valid bitmap on a slice that is not a content note still gives
        // false.
        return sliceInfo.isContentNote() && sliceInfo.getSafeBitmap().isValid();
    }

    public static final String getDebugString(SliceInfo sliceInfo) {
        if (sliceInfo == null) {
            return "null";
        }
        // Reuses isValid, so the string reports the same validity as the check above.
        return AnyKt.toSimpleNameString(sliceInfo) + ", type = " + sliceInfo.getType() + ", id = " + sliceInfo.getBoxInfo().getId() + ", actualScale = " + sliceInfo.getBoxInfo().getActualScale() + ", isValid = " + isValid(sliceInfo) + ", isHighQuality = " + sliceInfo.isHighQuality() + ", state = " + sliceInfo.getState();
    }
}
