package com.vallezo.android.sdk.utils;

import android.content.Context;

import com.vallezo.android.sdk.device.RK32XXDevice;

/**
 * Front-light steps: moves the light along the device's brightness levels.
 */
public class LightUtils {

    /**
     * Moves the front light step levels up or down from the level of its current value (the first
     * level not below it), staying within the levels; false when the device has no levels or the
     * new value could not be set.
     */
    public static boolean adjustBrightness(Context context, int step, boolean increase) {
        RK32XXDevice device = RK32XXDevice.createDevice();
        Integer[] levels = device.getFLBrightnessValues(context);
        if (levels == null || levels.length == 0) {
            return false;
        }
        int current = device.getFrontLightDeviceValue(context);
        int index = 0;
        while (index < levels.length - 1 && levels[index] < current) {
            index++;
        }
        index = Math.max(0, Math.min(levels.length - 1, index + (increase ? step : -step)));
        return device.setFrontLightDeviceValue(context, levels[index]);
    }
}
