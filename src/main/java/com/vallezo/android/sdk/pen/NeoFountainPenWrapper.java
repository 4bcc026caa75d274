package com.vallezo.android.sdk.pen;

import com.vallezo.android.sdk.data.note.TouchPoint;

public class NeoFountainPenWrapper {

    /**
     * Whether the fountain pen draws the point: only a point with pressure leaves ink.
     */
    public static boolean hasPressure(TouchPoint point) {
        return point.pressure > 0;
    }
}
