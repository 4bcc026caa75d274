package com.vallezo.android.sdk.api.device.epd;

/**
 * System-wide e-ink display mode, applied through an UpdateMode.
 */
public enum EPDMode {
    AUTO, TEXT, AUTO_PART, FULL
}
