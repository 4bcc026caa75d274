// A stand-in for the e-ink device's EPD controller (device firmware side, not available off the device).
package com.vallezo.android.sdk.api.device.epd;

public class EpdController {
    /** The stand-in reports the common raw pressure range of the device pens. */
    public static float getMaxTouchPressure() {
        return 4096f;
    }
}
