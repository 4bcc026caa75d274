package com.vallezo.android.sdk.api.device.epd;

/**
 * App-scope refresh mode: normal, or one of the fast modes (DU, A2, REGAL, X).
 */
public enum UpdateOption {
    NORMAL, DU, A2, REGAL, X
}
