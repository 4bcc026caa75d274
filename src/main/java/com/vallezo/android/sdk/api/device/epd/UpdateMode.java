package com.vallezo.android.sdk.api.device.epd;

/**
 * E-ink waveform a refresh is drawn with; a device maps each one to its raw mode value.
 */
public enum UpdateMode {
    DU, DU_QUALITY, GU, GU_FAST, GC, DEEP_GC, GC4, ANIMATION, ANIMATION_QUALITY, ANIMATION_MONO, ANIMATION_X,
    REGAL, REGAL_D, HAND_WRITING_REPAINT_MODE
}
