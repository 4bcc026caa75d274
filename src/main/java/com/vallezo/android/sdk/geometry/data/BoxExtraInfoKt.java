/*
 * Null-tolerant helpers for BoxExtraInfo: one reads the crop stage with a fallback, the other
 * copies the object or passes null through.
 */
package com.vallezo.android.sdk.geometry.data;

public final class BoxExtraInfoKt {
    public static final ContentCropStage contentCropStageOrNone(BoxExtraInfo boxExtraInfo) {
        if (boxExtraInfo != null) {
            ContentCropStage contentCropStage = boxExtraInfo.getContentCropStage();
            if (contentCropStage != null) {
                return contentCropStage;
            }
        }
        // Reached when either the info or its stage is null, so callers never get null back.
        return ContentCropStage.NONE;
    }

    public static final BoxExtraInfo copyOrNull(BoxExtraInfo boxExtraInfo) {
        if (boxExtraInfo != null) {
            return boxExtraInfo.copy();
        }
        return null;
    }
}
