/*
 * Default behaviour behind every device call, inherited by the device classes. Some defaults are
 * not false, 0 or null: the mode queries give GU, AUTO or NORMAL, and the list and map getters
 * give empty collections. Beyond that, work happens in the UpdateOption mapping pair, which reads
 * the shared static raw-mode fields, and in the Rect flattening helper. The calls for external
 * storage, running tasks and font scale go straight to the platform.
 */
package com.vallezo.android.sdk.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.vallezo.android.sdk.api.device.epd.EPDMode;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;
import com.vallezo.android.sdk.api.device.epd.UpdateScheme;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the device implementations: every device call with the plain behaviour of a device that
 * has none of the e-ink, light or touch features (nothing happens; false, 0 or null comes back).
 * A device class overrides what its platform offers.
 */
public abstract class BaseDevice {

    /**
     * Raw app-scope refresh modes behind the UpdateOption values; a device fills in its own.
     */
    protected static int UPDATE_MODE_DEFAULT = 0, UPDATE_MODE_DU = 1, UPDATE_MODE_A2 = 2, UPDATE_MODE_REGAL = 3, UPDATE_MODE_X = 4;

    /**
     * Compares against the raw-mode fields in order and returns the first match, so if two options
     * share a raw value the earlier one wins. The fields are static, so a change made by one
     * device is seen by every BaseDevice. With the starting values, 2 gives A2, while 7 matches
     * nothing and falls through to NORMAL.
     */
    public UpdateOption getUpdateOptionFromValue(int value) {
        if (value == UPDATE_MODE_DEFAULT) {
            return UpdateOption.NORMAL;
        } else if (value == UPDATE_MODE_DU) {
            return UpdateOption.DU;
        } else if (value == UPDATE_MODE_A2) {
            return UpdateOption.A2;
        } else if (value == UPDATE_MODE_REGAL) {
            return UpdateOption.REGAL;
        } else if (value == UPDATE_MODE_X) {
            return UpdateOption.X;
        }
        return UpdateOption.NORMAL;
    }

    /**
     * Inverse of getUpdateOptionFromValue. NORMAL takes the default branch, so with the starting
     * values A2 gives 2, NORMAL gives 0, and both map back unchanged. A null option makes the enum
     * switch throw NullPointerException.
     */
    public int getRefreshModeFromUpdateOption(UpdateOption updateOption) {
        switch (updateOption) {
            case DU:
                return UPDATE_MODE_DU;
            case A2:
                return UPDATE_MODE_A2;
            case REGAL:
                return UPDATE_MODE_REGAL;
            case X:
                return UPDATE_MODE_X;
            default:
                return UPDATE_MODE_DEFAULT;
        }
    }

    /**
     * Flattens the rects to left, top, right, bottom, four ints per rect; null stays null.
     */
    public int[] convertRectArrayToIntArray(Rect[] rects) {
        // Null in gives null out, and an empty array gives an empty int array.
        if (rects == null) {
            return null;
        }
        // Four slots per rect: two rects give eight ints, with the second rect starting at index
        // 4. A null element throws NullPointerException when its fields are read.
        int[] values = new int[rects.length * 4];
        for (int i = 0; i < rects.length; i++) {
            values[i * 4] = rects[i].left;
            values[i * 4 + 1] = rects[i].top;
            values[i * 4 + 2] = rects[i].right;
            values[i * 4 + 3] = rects[i].bottom;
        }
        return values;
    }

    /**
     * Stroke paint settings are accepted and ignored here.
     */
    public void setStrokeColor(int color) {}
    public void setStrokeStyle(int style) {}
    public void setStrokeWidth(float width) {}
    public void setPainterStyle(boolean antiAlias, Paint.Style style, Paint.Join join, Paint.Cap cap) {}
    public boolean supportRegal() { return false; }
    public void enableRegal(boolean enable) {}
    /**
     * Neither moveTo, lineTo and quadTo, with or without a View, nor penUp draws anything here.
     */
    public void moveTo(float x, float y, float p) {}
    public void lineTo(float x, float y, UpdateMode updateMode) {}
    public void quadTo(float x, float y, UpdateMode mode) {}
    public void penUp() {}
    public void moveTo(View view, float x, float y, float p) {}
    public void lineTo(View view, float x, float y, UpdateMode updateMode) {}
    public void quadTo(View view, float x, float y, UpdateMode mode) {}
    /**
     * Touch and EPD sizes are 0 here, so code that scales or divides by them has to handle 0
     * itself.
     */
    public float getTouchWidth() { return 0; }
    public float getTouchHeight() { return 0; }
    public float getMaxTouchPressure() { return 0; }
    public float getEpdHeight() { return 0; }
    public float getEpdWidth() { return 0; }
    /**
     * The four mapping calls leave dest untouched, so dest keeps whatever the caller put in before
     * the call.
     */
    public void mapFromRawTouchPoint(View view, float[] raw, float[] dest) {}
    public void mapToRawTouchPoint(View view, float[] src, float[] dest) {}
    public void mapToView(View view, float[] src, float[] dest) {}
    public void mapToEpd(View view, float[] src, float[] dest) {}
    /**
     * Each stroke call returns 0 and records nothing.
     */
    public float startStroke(float x, float y, float p, float touchMajor, float touchMinor, float size) { return 0; }
    public float addStrokePoint(float x, float y, float p, float touchMajor, float touchMinor, float size) { return 0; }
    public float finishStroke(float x, float y, float p, float touchMajor, float touchMinor, float size) { return 0; }
    public void applyGammaCorrection(boolean enable, int gammaValue) {}
    public void applyColorFilter(int colorFilterValue) {}
    /**
     * Refreshes and screenshot do nothing, and no file is written to filePath.
     */
    public void refreshScreen(View view, UpdateMode updateMode) {}
    public void refreshScreenRegion(View view, int left, int top, int right, int bottom, UpdateMode updateMode) {}
    public void screenshot(View view, int enablePost, String filePath) {}
    public void byPass(int enable) {}
    /**
     * Null parameters here, so callers must check before reading them.
     */
    public float[] getStrokeParameters(int type) { return null; }
    public void setStrokeParameters(int type, float[] parameters) {}
    /**
     * Null as well, since there are no EPD-to-view matrix values here.
     */
    public float[] getEpdToViewMatrixHelper() { return null; }
    public void postInvalidate(View view, UpdateMode updateMode) {}
    public void waitForUpdateFinished() {}
    /**
     * False tells the caller the mode was not applied, and the getter below still reports GU.
     */
    public boolean setViewDefaultUpdateMode(View view, UpdateMode updateMode) { return false; }
    public UpdateMode getViewDefaultUpdateMode(View view) { return UpdateMode.GU; }
    public void resetViewUpdateMode(View view) {}
    /**
     * GU is reported as the system default even though setSystemDefaultUpdateMode stores nothing.
     */
    public UpdateMode getSystemDefaultUpdateMode() { return UpdateMode.GU; }
    public boolean setSystemDefaultUpdateMode(UpdateMode updateMode) { return false; }
    public void setUpdListSize(int size) {}
    public boolean supportDFB() { return false; }
    /**
     * inSystemFastMode, isInSystemFastMode and isInAppFastMode all give false.
     */
    public boolean inSystemFastMode() { return false; }
    public boolean isInSystemFastMode() { return false; }
    public boolean isInAppFastMode() { return false; }
    public void applySystemFastMode(boolean enable) {}
    public void applySFDebug(boolean enable) {}
    public boolean setDisplayScheme(int value) { return false; }
    public void setSystemProperties(String key, String value) {}
    /**
     * Null rather than an empty string, so callers must null-check.
     */
    public String getSystemProperties(String key) { return null; }
    /**
     * Timeouts read 0 and the setters store nothing, so a set followed by a get still gives 0.
     */
    public int getStandbyTimeout() { return 0; }
    public void setStandbyTimeout(int standbyTimeout) {}
    public int getPowerOffTimeout() { return 0; }
    public void setPowerOffTimeout(int value) {}
    /**
     * The password display setting is ignored and reads back false.
     */
    public void setTextShowPassword(Context context, boolean value) {}
    public boolean isTextShowPasswordOn() { return false; }
    /**
     * The touch panel power switches do nothing, and the power queries report off.
     */
    public void powerCTP(boolean value) {}
    public void powerEMTP(boolean value) {}
    public boolean isCTPPowerOn() { return false; }
    public boolean isEMTPPowerOn() { return false; }
    /**
     * The disabled queries report false, and the setters store nothing.
     */
    public boolean isEMTPDisabled(Context context) { return false; }
    public boolean isKeyboardDisabled(Context context) { return false; }
    public void setEMTPDisabled(Context context, boolean disabled) {}
    public void setKeyboardDisabled(Context context, boolean disabled) {}
    public void dumpCTPInfo(Context context) {}
    /**
     * Touch info and calibration path are null, so a caller needs a check before use.
     */
    public String getCTPInfo() { return null; }
    public String getCalibrationFilePath() { return null; }
    /**
     * AUTO is the reported e-ink mode, and setEpdMode further down returns false and changes
     * nothing.
     */
    public EPDMode getEpdMode() { return EPDMode.AUTO; }
    /**
     * The light value tables are null, not empty arrays.
     */
    public Integer[] getFLBrightnessValues(Context context) { return null; }
    public Integer[][] getNaturalLightValues(Context context) { return null; }
    public boolean isSupportWidecg(Context context) { return false; }
    public boolean hasFLBrightness(Context context) { return false; }
    public boolean hasCTMBrightness(Context context) { return false; }
    /**
     * Each light change returns false to say nothing changed, and each light query reports off or
     * 0.
     */
    public boolean increaseBrightness(Context context, int value) { return false; }
    public boolean decreaseBrightness(Context context, int value) { return false; }
    public boolean isBrightnessOn(Context context) { return false; }
    public boolean isLightOn(Context context) { return false; }
    public boolean isLightOn(Context context, int type) { return false; }
    public int getColdLightConfigValue(Context context) { return 0; }
    public int getWarmLightConfigValue(Context context) { return 0; }
    public Integer[] getWarmLightValues(Context context) { return null; }
    public Integer[] getColdLightValues(Context context) { return null; }
    public boolean setWarmLightDeviceValue(Context context, int value) { return false; }
    public boolean setColdLightDeviceValue(Context context, int value) { return false; }
    /**
     * Storage root and removable card are null. The card list is Collections.emptyList(), which is
     * immutable, so adding to it throws UnsupportedOperationException.
     */
    public File getStorageRootDirectory() { return null; }
    public File getRemovableSDCardDirectory() { return null; }
    public List<File> getRemovableSDCardDirs() { return Collections.emptyList(); }
    /**
     * A real call that returns the platform's external storage directory.
     */
    public File getExternalStorageDirectory() { return Environment.getExternalStorageDirectory(); }
    /**
     * Any file counts as not removable here.
     */
    public boolean isFileOnRemovableSDCard(File file) { return false; }
    /**
     * The media and MTP database updates do nothing.
     */
    public void updateMetadataDB(Context context, String pathName, String value) {}
    public void updateMtpDb(Context context, String filePath) {}
    public void updateMtpDb(Context context, File file) {}
    /**
     * VCom reads 0 whatever path is given, and the set and waveform updates do nothing.
     */
    public void setVCom(Context context, int value, String path) {}
    public int getVCom(Context context, String path) { return 0; }
    public void updateWaveform(Context context, String old, String now) {}
    /**
     * Config reads give null and saves return false; filePath is never opened.
     */
    public String readSystemConfig(Context context, String filePath) { return null; }
    public boolean saveSystemConfig(Context context, String filePath, String value) { return false; }
    public String getSystemConfigPrefix(Context context) { return null; }
    public void setCTMBrightnessValue(int type, int val) {}
    /**
     * The value list is null rather than empty, and the minimum and maximum are both 0.
     */
    public List<Integer> getFrontLightValueList(Context context) { return null; }
    public int getFrontLightBrightnessMinimum(Context context) { return 0; }
    public int getFrontLightBrightnessMaximum(Context context) { return 0; }
    /**
     * Open, close and set calls return false to show nothing happened.
     */
    public boolean openFrontLight(Context context) { return false; }
    public boolean openFrontLight(int type) { return false; }
    public boolean closeFrontLight(Context context) { return false; }
    public boolean closeFrontLight(int type) { return false; }
    public int getFrontLightConfigValue(Context context) { return 0; }
    public boolean setFrontLightConfigValue(Context context, int value) { return false; }
    public int getFrontLightDeviceValue(Context context) { return 0; }
    public boolean setFrontLightDeviceValue(Context context, int value) { return false; }
    /**
     * LED calls do nothing, and setLedColor returns false.
     */
    public void led(Context context, boolean isOn) {}
    public boolean setLedColor(String name, int value) { return false; }
    public void useGCForNewSurface(boolean open) {}
    public boolean isInFastMode() { return false; }
    /**
     * App-scope, system-scope and transient update calls all return false, meaning nothing was
     * applied or cleared.
     */
    public boolean applyAppScopeUpdate(String name, boolean enableFullPartial, boolean disableFML) { return false; }
    public boolean applyAppScopeUpdate(String name, boolean enableFullPartial, boolean disableFML, UpdateMode updateMode, int limit) { return false; }
    public boolean clearAppScopeUpdate(boolean enableFullPartial) { return false; }
    public boolean clearAppScopeUpdate() { return false; }
    /**
     * A2 switching and the single GC do nothing.
     */
    public void enableA2ForSpecificView(View view) {}
    public void disableA2ForSpecificView(View view) {}
    public void switchToA2Mode() {}
    public void toggleA2Mode() {}
    public void applyGCOnce() {}
    public boolean applySysScopeUpdate(UpdateMode updateMode, UpdateScheme scheme, int limit) { return false; }
    public boolean clearSysScopeUpdate() { return false; }
    public boolean applyTransientUpdate(UpdateMode updateMode) { return false; }
    public boolean clearTransientUpdate(boolean enable) { return false; }
    /**
     * False: screen updates for the view were not toggled.
     */
    public boolean enableScreenUpdate(View view, boolean enable) { return false; }
    public void repaintEveryThing(UpdateMode updateMode) {}
    public void repaintEveryThing() {}
    public void setTrigger(int delay) {}
    public boolean setEpdMode(Context context, EPDMode mode) { return false; }
    public boolean shouldVerifyUpdateModel() { return false; }
    public boolean useCustomRotationChangedBroadcast() { return false; }
    public void setWebViewContrastOptimize(WebView view, boolean enabled) {}
    /**
     * The certificate lists and the IP address are null, not empty.
     */
    public String[] loadCACertificate() { return null; }
    public String[] loadUserCertificate() { return null; }
    public String getIPAddress(Context context) { return null; }
    /**
     * Power saving and hall control read false, and their setters store nothing.
     */
    public boolean isPowerSavedMode(Context context) { return false; }
    public void enablePowerSavedMode(Context context, boolean enable) {}
    public boolean isHallControlEnable(Context context) { return false; }
    public void enableHallControl(Context context, boolean enable) {}
    /**
     * Force-stop and freeze calls do nothing, and the Google Play queries report false.
     */
    public void forceStopApplication(Context context, String packageName) {}
    public void freezeApplication(Context context, String packageName, int flags) {}
    public void unfreezeApplication(Context context, String packageName, int flags) {}
    public void freezeGooglePlay(Context context) {}
    public void unfreezeGooglePlay(Context context) {}
    public boolean isGooglePlayEnabled(Context context) { return false; }
    public boolean isGoogleAppsExists(Context context) { return false; }
    /**
     * No top component is known here, so callers get null.
     */
    public ComponentName getCurrentTopComponent(Context context) { return null; }
    /**
     * Neither invalidate overload invalidates the View.
     */
    public void invalidate(View view, int left, int top, int right, int bottom, UpdateMode updateMode) {}
    public void invalidate(View view, UpdateMode updateMode) {}
    public boolean isEnabledStartActivityInMultiWindowMode(Context context) { return false; }
    public String getUpgradePackageName() { return null; }
    /**
     * The pen button and raw drawing toggles are ignored.
     */
    public void setEnablePenSideButton(boolean enabled) {}
    public void setBrushRawDrawingEnabled(boolean enabled) {}
    public void setEraserRawDrawingEnabled(boolean enabled, int enablePost) {}
    /**
     * The multi-window queries report 0 or false, whatever state the Context or Activity is in.
     */
    public int getCurrentMultiScreenMode(Context context) { return 0; }
    public boolean isSystemInMultiWindowMode(Context context) { return false; }
    public boolean isInMultiWindowMode(Activity activity) { return false; }
    public boolean isPrimaryTaskInMultiWindowMode(Context context, int taskId) { return false; }
    public boolean isFullFunctionMultiScreenMode(Context context) { return false; }
    public boolean isLimitedMultiScreenMode(Context context) { return false; }
    /**
     * Unlike the methods around it, this queries ActivityManager.getRunningTasks, so the list
     * holds whatever the platform lets this caller see, up to maxNum entries.
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasksWithoutPermissionCheck(Context context, int maxNum) { return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(maxNum); }
    /**
     * A new mutable map on each call, so a caller may fill it without affecting later calls.
     */
    public Map<String, String> loadSystemFamilyPathMap() { return new HashMap<>(); }
    /**
     * Writes the system font scale through Settings.System, which needs the write-settings
     * permission; without it the platform throws SecurityException. For example, 1.15f asks for
     * text 15% larger.
     */
    public void setSystemFontSize(Context context, float fontScale) { Settings.System.putFloat(context.getContentResolver(), Settings.System.FONT_SCALE, fontScale); }
    public void enableStandbyByPressPowerButton(Context context, boolean enable) {}
    /**
     * NORMAL is reported and setAppScopeRefreshMode stores nothing, so the mode never leaves
     * NORMAL here.
     */
    public UpdateOption getAppScopeRefreshMode() { return UpdateOption.NORMAL; }
    public void setAppScopeRefreshMode(UpdateOption updateOption) {}
    public boolean isInAppScopeRefreshModeDefault() { return false; }
    public boolean isInAppScopeRefreshModeX() { return false; }
    /**
     * Both disable-region forms, int[] and Rect[], are ignored, and isCTPDisableRegion reports
     * false.
     */
    public void setAppCTPDisableRegion(Context context, int[] raw, int[] normalized) {}
    public void setAppCTPDisableRegion(Context context, Rect[] raw, Rect[] normalized) {}
    public boolean isCTPDisableRegion(Context context) { return false; }
    public void appResetCTPDisableRegion(Context context) {}
    /**
     * The post and scribble-mode calls, with or without a View, do nothing.
     */
    public void enablePost(View view, int enable) {}
    public void enablePost(int enable) {}
    public void enterScribbleMode(View view) {}
    public void enterScribbleMode() {}
    public void leaveScribbleMode(View view) {}
    public void leaveScribbleMode() {}
    public void resetEpdPost() {}
    /**
     * No pen state here: it is reported as not valid, with a value of 0.
     */
    public boolean isValidPenState() { return false; }
    public int getPenState() { return 0; }
    /**
     * Every handwriting pen-state, region-limit, region-mode and exclude overload ignores its
     * view, rects and int regions.
     */
    public void setScreenHandWritingPenState(View view, int state) {}
    public void setScreenHandWritingRegionLimit(View view) {}
    public void setScreenHandWritingRegionLimit(View view, int left, int top, int right, int bottom) {}
    public void setScreenHandWritingRegionLimit(View view, int[] regions) {}
    public void setScreenHandWritingRegionLimit(View view, Rect[] rects) {}
    public void setScreenHandWritingRegionMode(View view, int type) {}
    public void setScreenHandWritingRegionExclude(View view, Rect[] rects) {}
    public void setScreenHandWritingRegionExclude(View view, int[] regions) {}
}
