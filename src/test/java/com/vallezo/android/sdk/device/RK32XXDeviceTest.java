/*
 * Exercises RK32XXDevice under Robolectric: update-mode values, the app-scope refresh mode, front
 * and warm light, and touch power. It also covers the quiet fallbacks taken when hidden platform
 * methods are absent, and the EAC apply path through EACManagerV3. createDevice gives back one
 * shared object, so every light and refresh setting in these tests acts on that same device. Two
 * tests clear a static reflected Method to reach the no-method branch and restore it in finally,
 * so later calls still see it.
 */
package com.vallezo.android.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.onyx.hardware.DeviceController;
import android.onyx.optimization.EInkHelper;
import android.os.Bundle;
import android.view.View;

import com.vallezo.android.sdk.api.device.eac.EACReflectUtils;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;
import com.vallezo.android.sdk.device.eac.v3.EACManagerV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RK32XXDeviceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RK32XXDevice device = RK32XXDevice.createDevice();

    @Test
    public void updateModesMapToTheDeviceValues() {
        // A fresh createDevice call returns the very object held in the field, so it is one shared
        // instance.
        assertSame(device, RK32XXDevice.createDevice());
        assertEquals(1, device.getUpdateMode(UpdateMode.GU_FAST));
        assertEquals(10, device.getUpdateMode(UpdateMode.REGAL));
        // animation and REGAL_D are composed from the region, no-wait, waveform and partial flags
        assertEquals(0x100 | 0x200 | 0x400 | 0x2000, device.getUpdateMode(UpdateMode.ANIMATION));
        // The ORed flags come to 0x2700 (9984) for ANIMATION and 0x3B00 (15104) for REGAL_D; the
        // two values differ only in 0x400 against 0x800 | 0x1000.
        assertEquals(0x100 | 0x200 | 0x800 | 0x1000 | 0x2000, device.getUpdateMode(UpdateMode.REGAL_D));

        // After X is set, EInkHelper is expected to hold the value 4 and the device getter to
        // report X again.
        device.setAppScopeRefreshMode(UpdateOption.X);
        assertEquals(4, EInkHelper.getAppScopeRefreshMode());
        assertEquals(UpdateOption.X, device.getAppScopeRefreshMode());
        assertTrue(device.isInAppScopeRefreshModeX());
        device.setAppScopeRefreshMode(UpdateOption.NORMAL);
        assertTrue(device.isInAppScopeRefreshModeDefault());
    }

    @Test
    public void frontLight() throws Exception {
        assertTrue(device.openFrontLight(context));
        assertTrue(device.isLightOn(context));
        // A raw value of 7 is written directly, so the step methods that follow move between table
        // levels rather than adding to 7.
        device.setFrontLightDeviceValue(context, 7);
        // 7 sits on level 10 of 0, 5, 10, 20, ...; two steps up is 40, then one down 20
        assertTrue(device.increaseBrightness(context, 2));
        assertEquals(40, device.getFrontLightDeviceValue(context));
        assertTrue(device.decreaseBrightness(context, 1));
        assertEquals(20, device.getFrontLightDeviceValue(context));
        // The maximum is 4 while the reflected natural-light method is present; with that method
        // cleared, the same call gives 0.
        assertEquals(4, device.getFrontLightBrightnessMaximum(context));
        // without a natural-light table there is no brightness range
        Field table = RK32XXDevice.class.getDeclaredField("sMethodGetNaturalLightValues");
        table.setAccessible(true);
        Object method = table.get(null);
        // Nulling the static field reaches the branch without a table. The finally puts the Method
        // back because the field is static and later calls on the device depend on it.
        table.set(null, null);
        try {
            assertEquals(0, device.getFrontLightBrightnessMaximum(context));
        } finally {
            table.set(null, method);
        }
        assertArrayEquals(new Integer[]{0, 64, 128, 255}, device.getWarmLightValues(context));
        // CTM index 1 with value 77 is expected to land as 77 in the warm backlight file that
        // DeviceController.files records.
        device.setCTMBrightnessValue(1, 77);
        assertEquals(77, (int) DeviceController.files.get("/sys/class/backlight/warm/brightness"));
        assertTrue(device.closeFrontLight(context));
        assertFalse(device.isLightOn(context));
    }

    @Test
    public void touchPowerAndMissingHiddenPlatformMethods() {
        // Switching CTP power off and then on shows that isCTPPowerOn follows each call.
        device.powerCTP(false);
        assertFalse(device.isCTPPowerOn());
        device.powerCTP(true);
        assertTrue(device.isCTPPowerOn());

        // the hidden View and InputManager methods are not there: each call falls back quietly
        View view = new View(context);
        device.setAppCTPDisableRegion(context, new Rect[]{new Rect(0, 0, 10, 10)}, new Rect[0]);
        assertFalse(device.isCTPDisableRegion(context));
        // The rect has left greater than right, and no exception is expected from it.
        device.setScreenHandWritingRegionLimit(view, new Rect[]{new Rect(10, 50, 2, 20)});
        assertFalse(device.supportDFB());
        assertEquals(0, device.getTouchWidth(), 0);
        // With no platform values available, touch width falls back to 0 and maximum pressure to
        // 2048.
        assertEquals(2048, device.getMaxTouchPressure(), 0);
        assertEquals(0, device.getStrokeParameters(1).length);
        assertNull(device.getEpdToViewMatrixHelper());
        assertFalse(device.setViewDefaultUpdateMode(view, UpdateMode.GC));
        // When the default mode cannot be set, the getter reports GU.
        assertEquals(UpdateMode.GU, device.getViewDefaultUpdateMode(view));
        assertFalse(device.isSystemInMultiWindowMode(context));
    }

    @Test
    public void eacConfigGoesToTheService() {
        // Applying with a key records it once in EInkHelper.appliedKeys and sends arguments whose
        // args_operation_flag is 0.
        new EACManagerV3().applyAppConfigToService(context, "v3-key");
        assertEquals(Collections.singletonList("v3-key"), EInkHelper.appliedKeys);
        assertEquals(0, EInkHelper.appliedArgs.getInt("args_operation_flag", -1));

        // without the hidden service call the apply is only logged
        Method method = EACReflectUtils.sMethodApplyAppConfigToService;
        // Clearing both the static Method and appliedKeys, then finding appliedKeys still null,
        // shows that no service call is made on this path.
        EACReflectUtils.sMethodApplyAppConfigToService = null;
        EInkHelper.appliedKeys = null;
        try {
            new EACManagerV3().applyAppConfigToService(context, "other");
            assertNull(EInkHelper.appliedKeys);
        } finally {
            EACReflectUtils.sMethodApplyAppConfigToService = method;
        }
    }
}
