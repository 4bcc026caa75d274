/*
 * All state lives in static fields, so values set in one test remain for the next unless a test
 * changes them, and no method here clears them. Some answers are fixed whatever the device: both
 * has...Brightness methods return true, isSupportWidecg returns false, and the config prefix is
 * always config_.
 */
package android.onyx.hardware;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the e-ink device's hidden DeviceController (lights, touch power, system values):
 * every call keeps or returns plain in-memory state; light type 4 is the front light.
 */
public class DeviceController {

    /** Front-light levels; warm and cold levels of the natural light. */
    private static final Integer[] FL_LEVELS = {0, 5, 10, 20, 40, 80, 160, 255};
    private static final Integer[][] CTM_LEVELS = {{0, 64, 128, 255}, {0, 32, 64, 128, 255}};

    private static final Set<Integer> lightsOn = new HashSet<>();
    private static final Map<String, String> properties = new HashMap<>(), configs = new HashMap<>();
    /** Values written to light files, by path; VCom values by path. */
    public static final Map<String, Integer> files = new HashMap<>(), vcoms = new HashMap<>();
    private static int frontLightValue, frontLightConfigValue, warmValue, coldValue, standbyTimeout, powerOffTimeout;
    private static boolean ctpOn = true, emtpOn = true, showPassword, hallControl, ledOn;

    public static boolean openFrontLight(Context context) { return openFrontLight(4); }
    public static boolean openFrontLight(int type) { lightsOn.add(type); return true; }
    public static boolean closeFrontLight(Context context) { return closeFrontLight(4); }
    public static boolean closeFrontLight(int type) { lightsOn.remove(type); return true; }
    public static boolean isLightOn(int type) { return lightsOn.contains(type); }
    public static int getFrontLightValue(Context context) { return frontLightValue; }
    public static boolean setFrontLightValue(Context context, int value) { frontLightValue = value; return true; }
    public static int getFrontLightConfigValue(Context context) { return frontLightConfigValue; }
    public static void setFrontLightConfigValue(Context context, int value) { frontLightConfigValue = value; }
    public static boolean hasFLBrightness(Context context) { return true; }
    public static boolean hasCTMBrightness(Context context) { return true; }
    public static Integer[] getFLBrightnessValues(Context context) { return FL_LEVELS; }
    public static Integer[][] getCTMBrightnessValues(Context context) { return CTM_LEVELS; }
    public static boolean setWarmLightDeviceValue(Context context, int value) { warmValue = value; return true; }
    public static boolean setColdLightDeviceValue(Context context, int value) { coldValue = value; return true; }
    /** Selector 2 is the warm light, 3 the cold light. */
    public static int getBrightnessConfig(Context context, int selector) { return selector == 2 ? warmValue : coldValue; }
    public static boolean isSupportWidecg(Context context) { return false; }
    private static void writeValueToFile(String path, int value) { files.put(path, value); }
    public static void led(boolean on) { ledOn = on; }
    public static void setLedColor(String name, int value) { }

    public static void setVCom(Context context, int value, String path) { vcoms.put(path, value); }
    public static int getVCom(String path) { return vcoms.getOrDefault(path, 0); }
    public static void updateWaveform(String oldPath, String newPath) { }
    public static String readSystemConfig(String key) { return configs.get(key); }
    public static boolean saveSystemConfig(String key, String value) { configs.put(key, value); return true; }
    public static String getSystemConfigPrefix(Context context) { return "config_"; }
    public static void updateMetadataDB(String path, String value) { }

    public static void powerCTP(boolean on) { ctpOn = on; }
    public static void powerEMTP(boolean on) { emtpOn = on; }
    public static boolean isCTPPowerOn() { return ctpOn; }
    public static boolean isEMTPPowerOn() { return emtpOn; }

    public static String getSystemProperties(String key) { return properties.get(key); }
    public static void setSystemProperties(String key, String value) { properties.put(key, value); }
    public static int getStandbyTimeout() { return standbyTimeout; }
    public static void setStandbyTimeout(int value) { standbyTimeout = value; }
    public static int getPowerOffTimeout() { return powerOffTimeout; }
    public static void setPowerOffTimeout(int value) { powerOffTimeout = value; }
    public static void setTextShowPassword(boolean on) { showPassword = on; }
    public static boolean isTextShowPasswordOn() { return showPassword; }
    public static boolean isHallControlEnable() { return hallControl; }
    public static void enableHallControl(boolean enable) { hallControl = enable; }
}
