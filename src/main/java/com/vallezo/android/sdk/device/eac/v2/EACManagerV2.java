package com.vallezo.android.sdk.device.eac.v2;

import android.content.Context;

/**
 * Per-app e-ink config (EAC) manager. The v2 service has no call that applies a config, so here
 * applying does nothing; EACManagerV3 sends it to the service.
 */
public class EACManagerV2 {

    public void applyAppConfigToService(Context context, String systemVersionKey) {
    }
}
