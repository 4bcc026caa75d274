package com.vallezo.android.sdk.api.device;

import android.content.Context;
import android.os.Build;

import com.vallezo.android.sdk.firmware.data.Firmware;

public class OTAManager {

    /**
     * The firmware this device runs, as sent to the update service.
     */
    public static Firmware getCurrentFirmware(Context context) {
        Firmware firmware = new Firmware();
        firmware.model = Build.MODEL;
        firmware.fingerprint = Build.FINGERPRINT;
        return firmware;
    }
}
