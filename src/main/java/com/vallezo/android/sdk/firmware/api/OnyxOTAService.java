package com.vallezo.android.sdk.firmware.api;

import G1.c_2;

import H1.f;
import H1.t_2;

public interface OnyxOTAService {
    /**
     * This duplicates the literal on firmwareUpdate's parameter; change both together.
     */
    public static final String WHERE_TAG = "where";

    @f("firmware/update")
    c_2 firmwareUpdate(@t_2("where") String str);
}
