/*
 * Rotation kinds, each carrying a fixed angle value exposed by getAngle.
 */
package com.vallezo.android.sdk.geometry.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RotateType {
    FREEDOM(-32768.0f),
    CW_90(90.0f),
    CWW_90(-90.0f);

    private static final EnumEntries<RotateType> entries = EnumEntriesKt.enumEntries(values());
    /**
     * CW_90 and CWW_90 differ only in sign, 90 versus -90; FREEDOM holds its own fixed value the
     * same way.
     */
    private final float angle;

    RotateType(float angle) {
        this.angle = angle;
    }

    public static EnumEntries<RotateType> getEntries() {
        return entries;
    }

    public final float getAngle() {
        return this.angle;
    }
}
