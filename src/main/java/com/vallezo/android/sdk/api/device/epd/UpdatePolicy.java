package com.vallezo.android.sdk.api.device.epd;

/**
 * When the screen gets a full (GC) refresh between partial ones.
 */
public enum UpdatePolicy {
    Automatic, GUIntervally
}
