/*
 * Adapts device-specific framework and firmware APIs, which can only be reached by reflection, to
 * the BaseDevice contract. The areas covered are e-ink refresh, pen drawing, touch mapping, front
 * and natural light, storage, app freezing and multi-window queries. createDevice runs once: it
 * reads platform int constants and resolves Method handles into static fields, rebinding a local
 * class variable several times so that each group of lookups targets a different class. Every
 * other method forwards to one of those handles, either statically or with a View, WebView,
 * Activity or system service as receiver. Null or unexpected results become fixed defaults such as
 * false, 0, an empty string or an empty list. UpdateMode values become platform ints through
 * getUpdateMode before any refresh, drawing or scope call, and updateModeFromValue maps only part
 * of them back.
 */
package com.vallezo.android.sdk.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.vallezo.android.sdk.api.device.epd.EPDMode;
import com.vallezo.android.sdk.api.device.epd.UpdateMode;
import com.vallezo.android.sdk.api.device.epd.UpdateOption;
import com.vallezo.android.sdk.api.device.epd.UpdatePolicy;
import com.vallezo.android.sdk.api.device.epd.UpdateScheme;
import com.vallezo.android.sdk.utils.Debug;
import com.vallezo.android.sdk.utils.LightUtils;
import com.vallezo.android.sdk.utils.ReflectUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The instance holds no state of its own. Every public method reads the static handles and mode
 * values that createDevice filled in, so behaviour on a given device depends entirely on which of
 * those lookups found their member.
 */
public class RK32XXDevice extends BaseDevice {

    /**
     * Log tag; only postInvalidate writes with it.
     */
    private static final String TAG = RK32XXDevice.class.getSimpleName();
    /**
     * Cached singleton, null until the first createDevice call. That same call fills every static
     * handle and mode value declared below.
     */
    private static RK32XXDevice sInstance = null;

    /**
     * Sysfs brightness files written by setCTMBrightnessValue through the platform
     * writeValueToFile handle: this path for type 0, the next one for type 1.
     */
    private static final String mColdLightFile = "/sys/class/backlight/white/brightness";
    private static final String mWarmLightFile = "/sys/class/backlight/warm/brightness";

    /**
     * Legacy activity-manager handles, used only by setSystemFontSize below Android 9.
     * activityManagerNative keeps the class object so getDefault can be invoked against it.
     */
    private static Method sMethodGetDefault, updatePersistentConfiguration;
    private static Class<?> activityManagerNative;

    /**
     * Platform update-mode values read once in createDevice. getUpdateMode turns UpdateMode
     * constants into these, and updateModeFromValue maps five of them back. sModeAnimation and
     * sModeRegalD are ORed together from several flags rather than read from one field.
     */
    private static int sModeDW, sModeDWQuality, sModeGU, sModeGC, sModeDeepGC, sModeAnimation, sModeAnimationQuality, sModeAnimationMono, sModeAnimationX, sModeHandWritingMode,
            sModeGC4, sModeRegal, sModeRegalD, sPolicyAutomatic, sPolicyGUIntervally;
    /**
     * Value used by getUpdateMode for any UpdateMode that has no case of its own in its switch.
     */
    private static int sModeDefault;
    /**
     * Several callers treat a null handle as a missing feature, e.g. supportRegal, supportDFB and
     * supportScreenHandWriting. The rest pass the handle on to ReflectUtil whatever its value.
     */
    private static Method sMethodSetVCom, sMethodGetVCom, sMethodSetWaveform, sMethodReadSystemConfig, sMethodSaveSystemConfig, sMethodUpdateMetadataDB;

    private static Method sMethodOpenFrontLight, sMethodOpenFrontLightWithType, sMethodCloseFrontLight, sMethodCloseFrontLightWithType;
    private static Method sMethodLed, sMethodSetLedColor;
    private static Method sMethodRefreshScreen, sMethodRefreshScreenRegion, sMethodScreenshot, sMethodByPass,
            sMethodSetStrokeColor, sMethodSetStrokeStyle, sMethodSetStrokeWidth, sMethodSetPainterStyle;

    private static Method sMethodGetFrontLightValue, sMethodSetFrontLightValue,
            sMethodGetFrontLightConfigValue, sMethodSetFrontLightConfigValue,
            sMethodHasFLBrightness, sMethodHasCTMBrightness,
            sMethodWriteValueToFile, sMethodGetSystemConfigPrefix;
    private static Method sMethodSupportRegal, sMethodEnableRegal;
    private static Method sMethodMoveTo, sMethodLineTo, sMethodQuadTo, sMethodPenUp;
    private static Method sMethodMoveToView, sMethodLineToView, sMethodQuadToView, sMethodGetStrokeParameters, sMethodSetStrokeParameters, sMethodGetEpdToViewMatrix;
    private static Method sMethodGetTouchWidth, sMethodGetTouchHeight, sMethodGetMaxTouchPressure, sMethodGetEpdWidth, sMethodGetEpdHeight,
            sMethodMapFromRawTouchPoint, sMethodMapToRawTouchPoint, sMethodMapToView, sMethodMapToEpd;

    private static Method sMethodInvalidate, sMethodInvalidateRect, sMethodPostInvalidate, sMethodRepaintEveryThing, sMethodRepaintEveryThingWithoutMode,
            sMethodWaitForUpdateFinished, sMethodSetUpdListSize, sMethodApplySystemFastMode,
            sMethodApplySFDebug, sMethodUseGCForNewSurface, sMethodIsInSystemFastMode, sMethodInSystemFastMode, sMethodIsInAppFastMode,
            sMethodIsInFastMode,sMethodSetBrushRawDrawingEnabled,sMethodSetEraserRawDrawingEnabled;
    private static Method sMethodsSetSystemProperties, sMethodsGetSystemProperties,
            sMethodsGetStandbyTimeout, sMethodsSetStandbyTimeout, sMethodPowerCTP, sMethodPowerEMTP, sMethodIsEMTPPowerOn,
            sMethodIsEMTPDisabled, sMethodIsKeyboardDisabled, sMethodSetEMTPDisabled, sMethodSetKeyboardDisabled, sMethodDumpCTPInfo;
    private static Method sMethodsGetPowerOffTimeout, sMethodsSetPowerOffTimeout, sMethodSetTextShowPassword, sMethodIsTextShowPasswordOn,
            sMethodIsCTPPowerOn, sMethodGetNaturalLightValues, sMethodGetFLBrightnessValues, sMethodIsSupportWidecg, sMethodIncreaseBrightness,
            sMethodDecreaseBrightness, sMethodIsLightOn, sMethodSetColdLightDeviceValue, sMethodSetWarmLightDeviceValue, sMethodGetBrightnessConfig;
    private static Method sMethodResetViewUpdateMode, sMethodSetViewDefaultUpdateMode, sMethodGetViewDefaultUpdateMode;
    private static Method sMethodGetSystemDefaultUpdateMode, sMethodSetSystemDefaultUpdateMode,sMethodSetFirstDrawUpdateMode;

    private static Method sMethodApplyAppScopeUpdate, sMethodClearAppScopeUpdate, sMethodApplyColorFilter, sMethodApplyGammaCorrection,
            sMethodEnableScreenUpdate, sMethodApplySysScopeUpdate, sMethodClearSysScopeUpdate,
            sMethodSetDisplayScheme, sMethodSetTrigger;
    private static Method sMethodStartStroke, sMethodAddStrokePoint, sMethodFinishStroke;
    private static Method sMethodApplyTransientUpdate, sMethodClearTransientUpdate;
    private static Method sMethodApplyAppScopeUpdateWithRepeat, sMethodApplyApplicationFastMode, sMethodClearApplicationFastMode, sMethodApplyApplicationFastModeWithRepeat;
    private static Method sMethodEnableA2, sMethodDisableA2, sMethodSwitchToA2Mode, sMethodToggleToA2Mode;
    private static Method sMethodGetStorageRootDirectory, sMethodGetRemovableSDCardDirectory, sMethodGetRemovableSDCardDirs;
    private static Method sMethodApplyGcOnce, sMethodEnablePost, sMethodResetEpdPost;
    private static Method sMethodWebViewSetCssInjectEnabled;
    private static Method sMethodIsValidPenState, sMethodGetPenState, sMethodSetScreenHandWritingPenState, sMethodSetScreenHandWritingRegionMode,
            sMethodSetScreenHandWritingRegionLimit, sMethodSetScreenHandWritingRegionExclude;
    private static Method sMethodGetAppScopeRefreshMode, sMethodSetAppScopeRefreshMode;
    private static Method sMethodIsCTPRegion, sMethodSetAppCTPDisableRegion, sMethodAppResetCTPRegion;
    private static Method sMethodForceStopApp;
    private static Method sMethodGetIPAddress, sMethodIsPowerSavedMode, sMethodEnablePowerSavedMode;
    private static Method sMethodLoadCACertificate, sMethodLoadUserCertificate;
    private static Method sMethodIsHallControlEnable, sMethodEnableHallControl;
    private static Method sMethodFreezeApp, sMethodUnFreezeApp, sMethodFreezeGooglePlay, sMethodUnFreezeGooglePlay, sMethodIsGooglePlayEnabled, sMethodIsGoogleAppsExists;
    private static Method sMethodGetCurrentTopComponent, sMethodGetFontPathMap, sMethodIsSystemInMultiWindowMode;
    private static Method sMethodsIsInMultiWindowMode, sMethodGetCurrentMultiScreenMode, sMethodsIsPrimaryTaskInMultiWindowMode, sMethodGetRunningTasksWithoutPermissionCheck;
    private static Method sMethodGetSystemRefreshMode, sMethodSetSystemRefreshMode;
    private static Method sMethodGetConfiguration, sMethodSetEnablePenSideButton;
    private static Method sMethodEnableStandbyByPressPowerButton;

    /**
     * Scheme values sent to applySysScopeUpdate by getUpdateScheme. QUEUE is the value kept for
     * any scheme that is not matched.
     */
    private static final int sSchemeSNAPSHOT = 0;
    private static final int sSchemeQUEUE = 1;
    private static final int sSchemeQUEUE_AND_MERGE = 2;

    /**
     * Private, so instances only come from createDevice, which fills the static handles before it
     * returns the instance.
     */
    private RK32XXDevice() {
    }

    /**
     * Builds the singleton lazily and, in the same pass, resolves every platform constant and
     * Method handle into the static fields. Later calls find sInstance set and return it without
     * repeating any lookup.
     */
    public static RK32XXDevice createDevice() {
        if (sInstance == null) {
            sInstance = new RK32XXDevice();

            //============= 初始化epd更新方式 ===========================
            Class cls = ReflectUtil.classForName("android.onyx.ViewUpdateHelper");
            // cls is reassigned several times below, so the helper class is kept here. penUp and
            // the mode-less repaintEverything are resolved on it later.
            Class updateHelperCls = cls;
            // These masks and flags are intermediate values. Only the two policy masks are stored;
            // the other flags are combined into sModeAnimation and sModeRegalD a few lines down.
            int policyAuto      = ReflectUtil.getStaticIntFieldSafely(cls, "EINK_ONYX_AUTO_MASK");                  //自动
            int policyRegional  = ReflectUtil.getStaticIntFieldSafely(cls, "EINK_ONYX_GC_MASK");                    //区域更新
            int autoModeRegional = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_AUTO_MODE_REGIONAL");              //AUTO_REGION
            int waitModeNoWait  = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_WAIT_MODE_NOWAIT");                //nowait
            int animation       = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_WAVEFORM_MODE_ANIM");               //动画
            int waveformReagal  = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_WAVEFORM_MODE_REAGL");              //REAGAL mode
            int modeRegald      = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_REAGL_MODE_REAGLD");                  //REAGALD mode
            int partial         = ReflectUtil.getStaticIntFieldSafely(cls,"EINK_UPDATE_MODE_PARTIAL");                  //局部刷新
            // getPolicyValue ORs one of these two masks onto sModeGU.
            sPolicyAutomatic = policyAuto;
            sPolicyGUIntervally = policyRegional;
            //============= 显示定义键不同更新模式 ========================
            sModeDW = ReflectUtil.getStaticIntFieldSafely(cls, "UI_DU_MODE");
            sModeDWQuality = ReflectUtil.getStaticIntFieldSafely(cls, "UI_DU_QUALITY_MODE");
            sModeGU = ReflectUtil.getStaticIntFieldSafely(cls, "UI_GU_MODE");
            sModeGC = ReflectUtil.getStaticIntFieldSafely(cls, "UI_GC_MODE");
            sModeDeepGC = ReflectUtil.getStaticIntFieldSafely(cls, "UI_DEEP_GC_MODE");
            // Because this is a composite, updateModeFromValue has no branch for it. A view set to
            // ANIMATION therefore reads back as GC, unless the OR happens to equal one of the five
            // values it checks.
            sModeAnimation = autoModeRegional|waitModeNoWait|animation|partial;            // 见系统更新，动画必带auto_region、nowait、partial
            sModeAnimationQuality = ReflectUtil.getStaticIntFieldSafely(cls, "UI_A2_QUALITY_MODE");
            sModeAnimationMono = ReflectUtil.getStaticIntFieldSafely(cls, "UI_MONO_A2_MODE");
            sModeAnimationX = ReflectUtil.getStaticIntFieldSafely(cls, "UI_X_A2_MODE");
            sModeGC4 = ReflectUtil.getStaticIntFieldSafely(cls, "UI_GC4_MODE");
            sModeRegal = ReflectUtil.getStaticIntFieldSafely(cls, "UI_REGAL_MODE");
            // Like sModeAnimation, this is a composite. getUpdateMode replaces it with sModeGU
            // only when the whole OR comes out as 0.
            sModeRegalD = autoModeRegional|waitModeNoWait|waveformReagal|modeRegald|partial;        //REAGALD：REAGAL mode + REAGALD mode + region(partial) + auto_region + nowait

            sModeDefault = ReflectUtil.getStaticIntFieldSafely(cls, "UI_DEFAULT_MODE");
            sModeHandWritingMode = ReflectUtil.getStaticIntFieldSafely(cls, "HAND_WRITING_REPAINT_MODE");

            // The UPDATE_MODE_ fields are not declared in this class, so they are inherited. They
            // are read from a second class and later compared in isInAppScopeRefreshModeDefault
            // and isInAppScopeRefreshModeX.
            Class constantCls = ReflectUtil.classForName("android.onyx.optimization.Constant");
            UPDATE_MODE_DEFAULT = ReflectUtil.getStaticIntFieldSafely(constantCls, "UPDATE_MODE_DEFAULT");
            UPDATE_MODE_DU = ReflectUtil.getStaticIntFieldSafely(constantCls, "UPDATE_MODE_DU");
            UPDATE_MODE_A2 = ReflectUtil.getStaticIntFieldSafely(constantCls, "UPDATE_MODE_A2");
            UPDATE_MODE_REGAL = ReflectUtil.getStaticIntFieldSafely(constantCls, "UPDATE_MODE_REGAL");
            UPDATE_MODE_X = ReflectUtil.getStaticIntFieldSafely(constantCls, "UPDATE_MODE_X");

            // From here cls names the device controller class. Every getMethodSafely(cls, ...) up
            // to the next reassignment resolves against it, so moving a lookup past a reassignment
            // changes the class it is searched in.
            cls = ReflectUtil.classForName("android.onyx.hardware.DeviceController");
            // Overloads are told apart only by parameter types. The Context versions and the int
            // "WithType" versions are separate handles, and each public openFrontLight or
            // closeFrontLight picks one of them explicitly.
            sMethodOpenFrontLight = ReflectUtil.getMethodSafely(cls, "openFrontLight", Context.class);
            sMethodOpenFrontLightWithType = ReflectUtil.getMethodSafely(cls, "openFrontLight",int.class);
            sMethodCloseFrontLight = ReflectUtil.getMethodSafely(cls, "closeFrontLight", Context.class);
            sMethodCloseFrontLightWithType = ReflectUtil.getMethodSafely(cls, "closeFrontLight", int.class);

            sMethodGetFrontLightValue = ReflectUtil.getMethodSafely(cls, "getFrontLightValue", Context.class);
            sMethodSetFrontLightValue = ReflectUtil.getMethodSafely(cls, "setFrontLightValue", Context.class, int.class);

            sMethodGetFrontLightConfigValue = ReflectUtil.getMethodSafely(cls, "getFrontLightConfigValue", Context.class);
            sMethodSetFrontLightConfigValue = ReflectUtil.getMethodSafely(cls, "setFrontLightConfigValue", Context.class, int.class);

            sMethodHasFLBrightness = ReflectUtil.getMethodSafely(cls, "hasFLBrightness", Context.class);
            sMethodHasCTMBrightness = ReflectUtil.getMethodSafely(cls, "hasCTMBrightness", Context.class);
            // Resolved through getDeclaredMethodSafely rather than getMethodSafely.
            // setCTMBrightnessValue is the only caller of this handle.
            sMethodWriteValueToFile = ReflectUtil.getDeclaredMethodSafely(cls, "writeValueToFile", String.class, int.class);

            sMethodLed = ReflectUtil.getMethodSafely(cls, "led", boolean.class);
            sMethodSetLedColor = ReflectUtil.getMethodSafely(cls, "setLedColor", String.class, int.class);

            // These View members share names with public View methods. The extra int parameter
            // carries the converted update mode, and the five-int forms add a left, top, right,
            // bottom rectangle before it.
            sMethodPostInvalidate = ReflectUtil.getMethodSafely(View.class, "postInvalidate", int.class);
            sMethodRefreshScreen = ReflectUtil.getMethodSafely(View.class, "refreshScreen", int.class);
            sMethodRefreshScreenRegion = ReflectUtil.getMethodSafely(View.class, "refreshScreen", int.class,int.class,int.class,int.class,int.class);
            sMethodScreenshot = ReflectUtil.getMethodSafely(View.class, "screenshot", int.class, String.class);
            sMethodByPass = ReflectUtil.getMethodSafely(View.class, "byPass", int.class);

            sMethodSetStrokeColor = ReflectUtil.getMethodSafely(View.class, "setStrokeColor", int.class);
            sMethodSetStrokeStyle = ReflectUtil.getMethodSafely(View.class, "setStrokeStyle", int.class);

            sMethodSetStrokeWidth = ReflectUtil.getMethodSafely(View.class, "setLineWidth", float.class);

            sMethodSetPainterStyle = ReflectUtil.getMethodSafely(View.class, "setPainterStyle",
                    boolean.class, Paint.Style.class, Paint.Join.class, Paint.Cap.class);

            sMethodSupportRegal = ReflectUtil.getMethodSafely(View.class, "supportRegal");
            sMethodEnableRegal = ReflectUtil.getMethodSafely(View.class, "enableRegal", boolean.class);

            sMethodMoveTo = ReflectUtil.getMethodSafely(View.class, "moveTo", float.class, float.class, float.class);
            sMethodLineTo = ReflectUtil.getMethodSafely(View.class, "lineTo", float.class, float.class, int.class);
            sMethodQuadTo = ReflectUtil.getMethodSafely(View.class, "quadTo", float.class, float.class, int.class);
            // penUp is looked up on the helper class kept in updateHelperCls, while the moveTo,
            // lineTo and quadTo handles next to it come from View.
            sMethodPenUp = ReflectUtil.getMethodSafely(updateHelperCls, "penUp");

            // These overloads take the target view as their first parameter, yet the public
            // wrappers below still invoke them with a null receiver.
            sMethodMoveToView = ReflectUtil.getMethodSafely(View.class, "moveTo", View.class, float.class, float.class, float.class);
            sMethodLineToView = ReflectUtil.getMethodSafely(View.class, "lineTo", View.class, float.class, float.class, int.class);
            sMethodQuadToView = ReflectUtil.getMethodSafely(View.class, "quadTo", View.class, float.class, float.class, int.class);

            sMethodGetTouchWidth = ReflectUtil.getMethodSafely(View.class, "getTouchWidth");
            sMethodGetTouchHeight = ReflectUtil.getMethodSafely(View.class, "getTouchHeight");
            sMethodGetMaxTouchPressure = ReflectUtil.getMethodSafely(View.class, "getMaxTouchPressure");
            sMethodGetEpdWidth = ReflectUtil.getMethodSafely(View.class, "getEpdWidth");
            sMethodGetEpdHeight = ReflectUtil.getMethodSafely(View.class, "getEpdHeight");
            sMethodMapFromRawTouchPoint = ReflectUtil.getMethodSafely(View.class, "mapFromRawTouchPoint", View.class, float[].class, float[].class);
            sMethodMapToRawTouchPoint = ReflectUtil.getMethodSafely(View.class, "mapToRawTouchPoint", View.class, float[].class, float[].class);

            sMethodGetStrokeParameters = ReflectUtil.getMethodSafely(View.class, "getStrokeParameters", Integer.TYPE);
            sMethodSetStrokeParameters = ReflectUtil.getMethodSafely(View.class, "setStrokeParameters", Integer.TYPE, float[].class);
            sMethodGetEpdToViewMatrix = ReflectUtil.getMethodSafely(View.class, "getEpdToViewMatrix");

            sMethodMapToView = ReflectUtil.getMethodSafely(View.class, "mapToView", View.class, float[].class, float[].class);
            sMethodMapToEpd = ReflectUtil.getMethodSafely(View.class, "mapToEpd", View.class, float[].class, float[].class);

            sMethodEnablePost = ReflectUtil.getMethodSafely(View.class, "enablePost", int.class);
            sMethodResetEpdPost = ReflectUtil.getMethodSafely(View.class, "resetEpdPost");

            sMethodInvalidate = ReflectUtil.getMethodSafely(View.class, "invalidate", int.class);
            sMethodInvalidateRect = ReflectUtil.getMethodSafely(View.class, "invalidate", int.class, int.class, int.class, int.class, int.class);
            sMethodSetViewDefaultUpdateMode = ReflectUtil.getMethodSafely(View.class, "setDefaultUpdateMode", int.class);
            sMethodGetViewDefaultUpdateMode = ReflectUtil.getMethodSafely(View.class, "getDefaultUpdateMode");
            sMethodResetViewUpdateMode = ReflectUtil.getMethodSafely(View.class, "resetUpdateMode");
            sMethodGetSystemDefaultUpdateMode = ReflectUtil.getMethodSafely(View.class, "getGlobalUpdateMode");
            sMethodSetSystemDefaultUpdateMode = ReflectUtil.getMethodSafely(View.class, "setGlobalUpdateMode", int.class);
            sMethodRepaintEveryThing = ReflectUtil.getMethodSafely(View.class, "repaintEverything", int.class);
            // There are two repaintEverything handles: the View one takes a mode int and the
            // helper one takes none. repaintEveryThing(UpdateMode) and repaintEveryThing() each
            // use one.
            sMethodRepaintEveryThingWithoutMode = ReflectUtil.getMethodSafely(updateHelperCls, "repaintEverything");

            sMethodSetUpdListSize = ReflectUtil.getMethodSafely(View.class, "setUpdListSize", int.class);
            sMethodWaitForUpdateFinished = ReflectUtil.getMethodSafely(View.class, "waitForUpdateFinished");
            // Resolves the same View.switchToA2Mode member as sMethodSwitchToA2Mode further down.
            // applySystemFastMode(true) and switchToA2Mode() therefore end in the same call.
            sMethodApplySystemFastMode = ReflectUtil.getMethodSafely(View.class,"switchToA2Mode");
            sMethodApplySFDebug = ReflectUtil.getMethodSafely(View.class,"applySFDebug",boolean.class);
            sMethodUseGCForNewSurface = ReflectUtil.getMethodSafely(View.class, "useGCForNewSurface", boolean.class);
            sMethodIsInSystemFastMode = ReflectUtil.getMethodSafely(View.class, "isInSystemFastMode");
            sMethodInSystemFastMode = ReflectUtil.getMethodSafely(View.class, "inSystemFastMode");
            sMethodIsInAppFastMode = ReflectUtil.getMethodSafely(View.class, "isInAppFastMode");
            sMethodIsInFastMode = ReflectUtil.getMethodSafely(View.class,"isInFastMode");
            // cls still names the device controller class here. The VCom, waveform, config, power,
            // timeout, password and light handles that follow all come from it.
            sMethodSetVCom = ReflectUtil.getMethodSafely(cls, "setVCom", Context.class, int.class, String.class);
            sMethodGetVCom = ReflectUtil.getMethodSafely(cls, "getVCom", String.class);
            sMethodSetWaveform = ReflectUtil.getMethodSafely(cls, "updateWaveform", String.class, String.class);
            sMethodReadSystemConfig = ReflectUtil.getMethodSafely(cls, "readSystemConfig", String.class);
            sMethodSaveSystemConfig = ReflectUtil.getMethodSafely(cls, "saveSystemConfig", String.class, String.class);
            sMethodUpdateMetadataDB = ReflectUtil.getMethodSafely(cls, "updateMetadataDB", String.class, String.class);

            sMethodPowerCTP = ReflectUtil.getMethodSafely(cls, "powerCTP", boolean.class);
            sMethodPowerEMTP = ReflectUtil.getMethodSafely(cls, "powerEMTP", boolean.class);
            sMethodIsCTPPowerOn = ReflectUtil.getMethodSafely(cls, "isCTPPowerOn");
            sMethodIsEMTPPowerOn = ReflectUtil.getMethodSafely(cls, "isEMTPPowerOn");

            sMethodsGetSystemProperties = ReflectUtil.getMethodSafely(cls, "getSystemProperties", String.class);
            sMethodsSetSystemProperties = ReflectUtil.getMethodSafely(cls, "setSystemProperties", String.class, String.class);
            sMethodsGetStandbyTimeout = ReflectUtil.getMethodSafely(cls, "getStandbyTimeout");
            sMethodsSetStandbyTimeout = ReflectUtil.getMethodSafely(cls, "setStandbyTimeout", int.class);

            sMethodsGetPowerOffTimeout = ReflectUtil.getMethodSafely(cls, "getPowerOffTimeout");
            sMethodsSetPowerOffTimeout = ReflectUtil.getMethodSafely(cls, "setPowerOffTimeout", int.class);
            sMethodSetTextShowPassword = ReflectUtil.getMethodSafely(cls, "setTextShowPassword", boolean.class);
            sMethodIsTextShowPasswordOn = ReflectUtil.getMethodSafely(cls, "isTextShowPasswordOn");
            sMethodIsSupportWidecg = ReflectUtil.getMethodSafely(cls, "isSupportWidecg", Context.class);

            sMethodGetNaturalLightValues = ReflectUtil.getMethodSafely(cls, "getCTMBrightnessValues", Context.class);
            sMethodGetFLBrightnessValues = ReflectUtil.getMethodSafely(cls, "getFLBrightnessValues", Context.class);

            sMethodSetWarmLightDeviceValue = ReflectUtil.getMethodSafely(cls, "setWarmLightDeviceValue", Context.class, int.class);
            sMethodSetColdLightDeviceValue = ReflectUtil.getMethodSafely(cls, "setColdLightDeviceValue", Context.class, int.class);
            sMethodGetBrightnessConfig = ReflectUtil.getMethodSafely(cls, "getBrightnessConfig", Context.class, int.class);

            sMethodIncreaseBrightness = ReflectUtil.getMethodSafely(cls, "increaseBrightness", Context.class, int.class);
            sMethodDecreaseBrightness = ReflectUtil.getMethodSafely(cls, "decreaseBrightness", Context.class, int.class);
            sMethodIsLightOn = ReflectUtil.getMethodSafely(cls, "isLightOn", int.class);

            sMethodGetSystemConfigPrefix = ReflectUtil.getMethodSafely(cls, "getSystemConfigPrefix", Context.class);

            sMethodIsHallControlEnable = ReflectUtil.getMethodSafely(cls, "isHallControlEnable");
            sMethodEnableHallControl = ReflectUtil.getMethodSafely(cls, "enableHallControl", boolean.class);

            // cls now names a different helper class, but the lookups right after it use
            // View.class and Environment.class. Only the four refresh-mode getters and setters
            // further down use cls.
            cls = ReflectUtil.classForName("android.onyx.optimization.EInkHelper");
            // Two families with identical parameters are resolved: applyAppScopeUpdate and
            // applyApplicationFastMode, and likewise for clearing. The public methods prefer the
            // first family and use the second only when the first handle is null.
            sMethodApplyAppScopeUpdate = ReflectUtil.getMethodSafely(View.class,"applyAppScopeUpdate", String.class, boolean.class, boolean.class);
            sMethodClearAppScopeUpdate = ReflectUtil.getMethodSafely(View.class,"clearAppScopeUpdate", boolean.class);
            sMethodApplySysScopeUpdate = ReflectUtil.getMethodSafely(View.class,"applySysScopeUpdate", int.class, int.class, int.class);
            sMethodClearSysScopeUpdate = ReflectUtil.getMethodSafely(View.class,"clearSysScopeUpdate");
            sMethodApplyTransientUpdate = ReflectUtil.getMethodSafely(View.class,"applyTransientUpdate", int.class);
            sMethodClearTransientUpdate = ReflectUtil.getMethodSafely(View.class,"clearTransientUpdate", boolean.class);
            sMethodEnableScreenUpdate = ReflectUtil.getMethodSafely(View.class, "enableScreenUpdate",boolean.class);

            sMethodStartStroke = ReflectUtil.getMethodSafely(View.class, "startStroke",
                    float.class, float.class, float.class, float.class, float.class, float.class);
            sMethodAddStrokePoint = ReflectUtil.getMethodSafely(View.class, "addStrokePoint",
                    float.class, float.class, float.class, float.class, float.class, float.class);
            sMethodFinishStroke = ReflectUtil.getMethodSafely(View.class, "finishStroke",
                    float.class, float.class, float.class, float.class, float.class, float.class);

            sMethodApplyGammaCorrection = ReflectUtil.getMethodSafely(View.class, "applyGammaCorrection", boolean.class, int.class);
            sMethodApplyColorFilter = ReflectUtil.getMethodSafely(View.class, "applyColorFilter", int.class);

            sMethodEnableA2 = ReflectUtil.getMethodSafely(View.class, "enableA2");
            sMethodDisableA2 = ReflectUtil.getMethodSafely(View.class, "disableA2");
            sMethodSwitchToA2Mode = ReflectUtil.getMethodSafely(View.class, "switchToA2Mode");
            sMethodToggleToA2Mode = ReflectUtil.getMethodSafely(View.class, "toggleA2Mode");

            sMethodGetStorageRootDirectory = ReflectUtil.getMethodSafely(Environment.class, "getStorageRootDirectory");
            sMethodGetRemovableSDCardDirectory = ReflectUtil.getMethodSafely(Environment.class, "getRemovableSDCardDirectory");
            sMethodGetRemovableSDCardDirs = ReflectUtil.getMethodSafely(Environment.class, "getRemovableSDCardDirs");

            // The app-scope and system refresh-mode pairs are alternatives. getAppScopeRefreshMode
            // and setAppScopeRefreshMode use the system pair only when the app-scope handle is
            // null.
            sMethodGetAppScopeRefreshMode = ReflectUtil.getMethodSafely(cls, "getAppScopeRefreshMode");
            sMethodSetAppScopeRefreshMode = ReflectUtil.getMethodSafely(cls, "setAppScopeRefreshMode", int.class);
            sMethodGetSystemRefreshMode = ReflectUtil.getMethodSafely(cls, "getSystemRefreshMode");
            sMethodSetSystemRefreshMode = ReflectUtil.getMethodSafely(cls, "setSystemRefreshMode", int.class);

            // This overload adds an update-mode int and a repeat limit. The five-argument
            // applyAppScopeUpdate passes getUpdateMode's value and the caller's limit into it.
            sMethodApplyAppScopeUpdateWithRepeat = ReflectUtil.getMethodSafely(View.class, "applyAppScopeUpdate", String.class, boolean.class, boolean.class, int.class, int.class);

            sMethodWebViewSetCssInjectEnabled = ReflectUtil.getMethodSafely(WebView.class, "setCssInjectEnabled", boolean.class);
            sMethodApplyApplicationFastMode = ReflectUtil.getMethodSafely(View.class,"applyApplicationFastMode",String.class,boolean.class,boolean.class);
            sMethodApplyApplicationFastModeWithRepeat = ReflectUtil.getMethodSafely(View.class,"applyApplicationFastMode",String.class,boolean.class,boolean.class,int.class,int.class);
            sMethodClearApplicationFastMode = ReflectUtil.getMethodSafely(View.class,"clearApplicationFastMode",boolean.class);
            sMethodApplyGcOnce = ReflectUtil.getMethodSafely(View.class,"applyGCOnce");

            sMethodSetDisplayScheme = ReflectUtil.getMethodSafely(View.class, "setDisplayScheme", int.class);

            sMethodSetTrigger = ReflectUtil.getMethodSafely(View.class, "setTrigger", int.class);

            // These InputManager members are instance methods. Their callers pass the service from
            // getInputManager(context) as receiver, so each needs a non-null Context.
            sMethodIsCTPRegion = ReflectUtil.getMethodSafely(InputManager.class, "isCTPDisableRegion");
            sMethodSetAppCTPDisableRegion = ReflectUtil.getMethodSafely(InputManager.class, "setAppCTPDisableRegion", int[].class, int[].class);
            sMethodAppResetCTPRegion = ReflectUtil.getMethodSafely(InputManager.class, "appResetCTPDisableRegion");

            sMethodIsEMTPDisabled = ReflectUtil.getMethodSafely(InputManager.class, "isEMTPDisabled");
            sMethodIsKeyboardDisabled = ReflectUtil.getMethodSafely(InputManager.class, "isKeyboardDisabled");
            sMethodSetEMTPDisabled = ReflectUtil.getMethodSafely(InputManager.class, "setEMTPDisabled", boolean.class);
            sMethodSetKeyboardDisabled = ReflectUtil.getMethodSafely(InputManager.class, "setKeyboardDisabled", boolean.class);
            sMethodDumpCTPInfo = ReflectUtil.getMethodSafely(InputManager.class, "dumpInfo");

            sMethodIsValidPenState = ReflectUtil.getMethodSafely(View.class,"isValidPenState");
            sMethodGetPenState = ReflectUtil.getMethodSafely(View.class,"getPenState");
            sMethodSetScreenHandWritingPenState = ReflectUtil.getMethodSafely(View.class,"setScreenHandWritingPenState",int.class);
            sMethodSetScreenHandWritingRegionLimit = ReflectUtil.getMethodSafely(View.class,"setScreenHandWritingRegionLimit",View.class,int[].class);
            sMethodSetScreenHandWritingRegionMode = ReflectUtil.getMethodSafely(View.class,"setScreenHandWritingRegionMode",int.class);
            sMethodSetScreenHandWritingRegionExclude = ReflectUtil.getMethodSafely(View.class,"setScreenHandWritingRegionExclude",View.class,int[].class);

            // cls now names the settings helper. The force-stop lookup just below uses
            // ActivityManager instead and is later invoked on the activity manager service.
            cls = ReflectUtil.classForName("android.onyx.AndroidSettingsHelper");
            sMethodForceStopApp = ReflectUtil.getMethodSafely(ActivityManager.class, "forceStopPackageWithoutPermissionCheck",String.class);
            sMethodGetIPAddress =  ReflectUtil.getMethodSafely(cls,"getDefaultIpAddresses",Context.class);
            sMethodIsPowerSavedMode = ReflectUtil.getMethodSafely(cls,"isPowerSavedMode",Context.class);
            sMethodEnablePowerSavedMode = ReflectUtil.getMethodSafely(cls,"enablePowerSavedMode",Context.class, boolean.class);
            sMethodLoadCACertificate = ReflectUtil.getMethodSafely(cls, "loadCACertificate");
            sMethodLoadUserCertificate = ReflectUtil.getMethodSafely(cls, "loadUserCertificate");

            // Every freeze-related handle takes a Context first; the per-package pair adds the
            // package name as the second argument.
            cls = ReflectUtil.classForName("android.onyx.utils.ApplicationFreezeHelper");
            sMethodFreezeApp = ReflectUtil.getMethodSafely(cls, "disableAppByPkgName", Context.class, String.class);
            sMethodUnFreezeApp = ReflectUtil.getMethodSafely(cls, "enableAppByPkgName", Context.class, String.class);
            sMethodFreezeGooglePlay = ReflectUtil.getMethodSafely(cls, "disableGooglePlay", Context.class);
            sMethodUnFreezeGooglePlay = ReflectUtil.getMethodSafely(cls, "enableGooglePlay", Context.class);
            sMethodIsGooglePlayEnabled = ReflectUtil.getMethodSafely(cls, "isGoogleAppsEnabled", Context.class);
            sMethodIsGoogleAppsExists = ReflectUtil.getMethodSafely(cls, "isGoogleAppsExists", Context.class);

            cls = ReflectUtil.classForName("android.onyx.utils.ActivityManagerHelper");
            sMethodGetCurrentTopComponent = ReflectUtil.getMethodSafely(cls,"getCurrentTopComponent",Context.class);

            sMethodGetRunningTasksWithoutPermissionCheck = ReflectUtil.getMethodSafely(ActivityManager.class,
                    "getRunningTasksWithoutPermissionCheck", int.class);

            // The font-map class is resolved inline because no later lookup needs it.
            sMethodGetFontPathMap = ReflectUtil.getMethodSafely(ReflectUtil.classForName("android.onyx.utils.FontsUtils"), "getFontPathMap");
            sMethodIsSystemInMultiWindowMode = ReflectUtil.getMethodSafely(ActivityManager.class, "isSystemInMultiWindowMode");
            sMethodGetCurrentMultiScreenMode = ReflectUtil.getMethodSafely(ActivityManager.class, "getCurrentMultiScreenMode");

            sMethodsIsInMultiWindowMode = ReflectUtil.getMethodSafely(Activity.class, "isInMultiWindowMode");
            sMethodsIsPrimaryTaskInMultiWindowMode = ReflectUtil.getMethodSafely(ActivityManager.class, "isPrimaryTaskInMultiWindowMode", int.class);

            // The assignment inside the call stores the class in activityManagerNative before
            // getDefault is looked up on it. The next two lookups reuse that field.
            sMethodGetDefault = ReflectUtil.getMethodSafely(activityManagerNative = ReflectUtil.classForName("android.app.ActivityManagerNative"), "getDefault");
            updatePersistentConfiguration = ReflectUtil.getMethodSafely(activityManagerNative, "updatePersistentConfiguration", Configuration.class);
            sMethodGetConfiguration = ReflectUtil.getMethodSafely(activityManagerNative, "getConfiguration");

            sMethodSetEnablePenSideButton = ReflectUtil.getMethodSafely(View.class, "setEnablePenSideButton", boolean.class);
            sMethodSetBrushRawDrawingEnabled = ReflectUtil.getMethodSafely(View.class, "setBrushRawDrawingEnabled", boolean.class);
            sMethodSetEraserRawDrawingEnabled = ReflectUtil.getMethodSafely(View.class, "setEraserRawDrawingEnabled", boolean.class);

            sMethodSetFirstDrawUpdateMode = ReflectUtil.getMethodSafely(View.class, "setFirstDrawUpdateMode", int.class);

            // Last reassignment of cls; only the standby-by-power-button handle comes from this
            // class.
            cls = ReflectUtil.classForName("android.onyx.pm.PMClientHelper");
            sMethodEnableStandbyByPressPowerButton = ReflectUtil.getMethodSafely(cls, "enableStandbyByPressPowerButton", boolean.class);

            Debug.d(RK32XXDevice.class, "init device finished.");
        }
        return sInstance;
    }

    /**
     * Returned as Object because the service is only ever used as the receiver of a reflective
     * instance call.
     */
    private Object getActivityManager(Context context) {
        return context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private Object getInputManager(Context context) {
        return context.getSystemService(Context.INPUT_SERVICE);
    }

    /**
     * Static-call helper: it returns null at once when the handle is null, and otherwise invokes
     * with a null receiver. The context parameter is not used here. Only args reach the target, so
     * callers that need a Context pass it again inside args.
     */
    private Object invokeDeviceControllerMethod(Context context, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        return ReflectUtil.invokeMethodSafely(method, null, args);
    }

    /**
     * The stroke setters forward the raw value in a static call and swallow every exception. A
     * failed call leaves the platform stroke settings as they were, and the caller is not told.
     */
    @Override
    public void setStrokeColor(final int color) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodSetStrokeColor, null, color);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setStrokeStyle(final int style) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodSetStrokeStyle, null, style);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setStrokeWidth(final float width) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodSetStrokeWidth, null, width);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setPainterStyle(final boolean antiAlias, final Paint.Style style, Paint.Join join, Paint.Cap cap) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodSetPainterStyle, null, antiAlias, style, join, cap);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false both when the handle is null and when the call yields null, so true only means
     * the platform itself answered true.
     */
    @Override
    public boolean supportRegal() {
        if (sMethodSupportRegal == null) {
            return false;
        }
        Boolean support = (Boolean) ReflectUtil.invokeMethodSafely(sMethodSupportRegal, null);
        if (support == null) {
            return false;
        }
        return support;
    }

    @Override
    public void enableRegal(boolean enable) {
        ReflectUtil.invokeMethodSafely(sMethodEnableRegal, null, enable);
    }

    /**
     * The view-less moveTo, lineTo and quadTo swallow failures silently, while their View
     * overloads further down print the stack trace.
     */
    @Override
    public void moveTo(final float x, final float y, final float p) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMoveTo, null, x, y, p);
        } catch (Exception ignored) {
        }
    }

    /**
     * The UpdateMode is converted inside the try. A null updateMode makes getUpdateMode's switch
     * throw NullPointerException, and that exception is swallowed too.
     */
    @Override
    public void lineTo(final float x, final float y, UpdateMode updateMode) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodLineTo, null, x, y, getUpdateMode(updateMode));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void quadTo(final float x, final float y, UpdateMode mode) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodQuadTo, null, x, y, getUpdateMode(mode));
        } catch (Exception ignored) {
        }
    }

    /**
     * Static call on the handle resolved from the helper class; a failure is printed, not
     * rethrown.
     */
    @Override
    public void penUp() {
        try {
            ReflectUtil.invokeMethodSafely(sMethodPenUp, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void moveTo(final View view, final float x, final float y, final float p) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMoveToView, null, view, x, y, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void lineTo(View view, float x, float y, UpdateMode updateMode) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodLineToView, null, view, x, y, getUpdateMode(updateMode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void quadTo(View view, final float x, final float y, UpdateMode mode) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodQuadToView, null, view, x, y, getUpdateMode(mode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The (float) cast unboxes the returned Float. A null result throws NullPointerException there
     * and, like any other failure, yields 0.
     */
    @Override
    public float getTouchWidth() {
        try {
            return (float) ReflectUtil.invokeMethodSafely(sMethodGetTouchWidth, null);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public float getTouchHeight() {
        try {
            return (float) ReflectUtil.invokeMethodSafely(sMethodGetTouchHeight, null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Unlike the width and height getters, the fallback is 2048 rather than 0. A failed call, or a
     * null result unboxed by the cast, still reports a nonzero maximum.
     */
    @Override
    public float getMaxTouchPressure() {
        try {
            return (Float) ReflectUtil.invokeMethodSafely(sMethodGetMaxTouchPressure, null);
        } catch (Exception e) {
            return 2048;
        }
    }

    /**
     * Any failure, including a null result hitting the unboxing cast, prints the stack trace and
     * returns 0. getEpdWidth below behaves the same way.
     */
    @Override
    public float getEpdHeight() {
        try {
            return (Float) ReflectUtil.invokeMethodSafely(sMethodGetEpdHeight, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public float getEpdWidth() {
        try {
            return (Float) ReflectUtil.invokeMethodSafely(sMethodGetEpdWidth, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Results are written into dest, which the caller allocates. A failure is only printed, and
     * dest goes back to the caller as it stands.
     */
    @Override
    public void mapFromRawTouchPoint(View view, float[] raw, float[] dest) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMapFromRawTouchPoint, null, view, raw, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mapToRawTouchPoint(View view, float[] src, float[] dest) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMapToRawTouchPoint, null, view, src, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mapToView(View view, float[] src, float[] dest) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMapToView, null, view, src, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void mapToEpd(View view, float[] src, float[] dest) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodMapToEpd, null, view, src, dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the platform's float result. On any failure, including a null result or a null
     * handle, the input x comes back unchanged, e.g. startStroke(120f, ...) gives 120f.
     */
    @Override
    public float startStroke(float x, float y, float p, float touchMajor, float touchMinor, float size) {
        try {
            return (float) ReflectUtil.invokeMethodSafely(sMethodStartStroke, null, x, y, p, touchMajor, touchMinor, size);
        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * Same fallback as startStroke: if the platform call fails, the input x is returned.
     */
    @Override
    public float addStrokePoint(float x, float y, float p, float touchMajor, float touchMinor, float size) {
        try {
            return (float) ReflectUtil.invokeMethodSafely(sMethodAddStrokePoint, null, x, y, p, touchMajor, touchMinor, size);
        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * Same fallback as startStroke: if the platform call fails, the input x is returned.
     */
    @Override
    public float finishStroke(float x, float y, float p, float touchMajor, float touchMinor, float size) {
        try {
            return (float) ReflectUtil.invokeMethodSafely(sMethodFinishStroke, null, x, y, p, touchMajor, touchMinor, size);
        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * Both values are forwarded unchanged; no range is enforced here.
     */
    @Override
    public void applyGammaCorrection(boolean enable, int gammaValue) {
        ReflectUtil.invokeMethodSafely(sMethodApplyGammaCorrection, null, enable, gammaValue);
    }

    @Override
    public void applyColorFilter(int colorFilterValue) {
        ReflectUtil.invokeMethodSafely(sMethodApplyColorFilter, null, colorFilterValue);
    }

    /**
     * Invoked with the view as receiver, not statically. Only the three reflection exceptions are
     * caught, so any other exception reaches the caller, whereas refreshScreenRegion catches every
     * Exception.
     */
    @Override
    public void refreshScreen(final View view, UpdateMode updateMode) {
        try {
            sMethodRefreshScreen.invoke(view, getUpdateMode(updateMode));
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void refreshScreenRegion(View view, int left, int top, int right, int bottom, UpdateMode updateMode) {
        try {
            sMethodRefreshScreenRegion.invoke(view, left,top,right,bottom,getUpdateMode(updateMode));
        } catch (Exception ignored) { }
    }

    /**
     * The view itself is the receiver; enablePost and filePath are passed through as given.
     */
    @Override
    public void screenshot(View view, int enablePost, String filePath) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodScreenshot, view, enablePost, filePath);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void byPass(int enable) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodByPass, null, enable);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or non-float[] result gives an empty array rather than null, so callers can read
     * length without a null check.
     */
    @Override
    public float[] getStrokeParameters(int type) {
        Object parameters = ReflectUtil.invokeMethodSafely(sMethodGetStrokeParameters, null, type);
        if (parameters == null || !(parameters instanceof float[])) {
            return new float[0];
        }
        return (float[]) parameters;
    }

    @Override
    public void setStrokeParameters(int type, float[] parameters) {
        ReflectUtil.invokeMethodSafely(sMethodSetStrokeParameters, null, type, parameters);
    }


    /**
     * Unlike getStrokeParameters, this returns null when the platform gives no float[], so callers
     * have to handle null.
     */
    @Override
    public float[] getEpdToViewMatrixHelper() {
        Object matrix = ReflectUtil.invokeMethodSafely(sMethodGetEpdToViewMatrix, null);
        if (matrix == null || !(matrix instanceof float[])) {
            return null;
        }
        return (float[]) matrix;
    }

    /**
     * The mode is converted before the try, so a null updateMode throws out of this method. The
     * converted value is logged at debug level on every call.
     */
    @Override
    public void postInvalidate(final View view, UpdateMode updateMode) {
        int mode = getUpdateMode(updateMode);
        try {
            Log.d(TAG, "dst mode: " + mode);
            sMethodPostInvalidate.invoke(view, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    /**
     * Central UpdateMode-to-int conversion used by every drawing, invalidate and scope method. DU
     * and GU_FAST share sModeDW, and any constant without a case maps to sModeDefault. A null
     * argument throws NullPointerException from the enum switch.
     */
    public int getUpdateMode(UpdateMode updateMode) {
        int mode = 0;
        switch (updateMode) {
            case ANIMATION:
                mode = sModeAnimation;
                break;
            case ANIMATION_QUALITY:
                mode = sModeAnimationQuality;
                break;
            case ANIMATION_MONO:
                mode = sModeAnimationMono;
                break;
            case ANIMATION_X:
                mode = sModeAnimationX;
                break;
            case DU:
            case GU_FAST:
                mode = sModeDW;
                break;
            case DU_QUALITY:
                mode = sModeDWQuality;
                break;
            case GU:
                mode = sModeGU;
                break;
            case GC:
                mode = sModeGC;
                break;
            case DEEP_GC:
                mode = sModeDeepGC;
                break;
            case GC4:
                mode = sModeGC4;
                break;
            // REGAL and REGAL_D fall back to GU when their value is 0. If UI_REGAL_MODE reads as
            // 0, getUpdateMode(REGAL) returns sModeGU. REGAL_D falls back only when all five ORed
            // flags are 0.
            case REGAL:
                mode = sModeRegal;
                if (mode == 0) {
                    mode = sModeGU;
                }
                break;
            case REGAL_D:
                mode = sModeRegalD;
                if (mode == 0) {
                    mode = sModeGU;
                }
                break;
            case HAND_WRITING_REPAINT_MODE:
                mode = sModeHandWritingMode;
                break;
            default:
                mode = sModeDefault;
                break;
        }
        return mode;
    }

    /**
     * Always starts from sModeGU and ORs in at most one policy mask. Automatic gives sModeGU |
     * sPolicyAutomatic, GUIntervally gives sModeGU | sPolicyGUIntervally, and any other policy
     * gives sModeGU alone.
     */
    private static int getPolicyValue(UpdatePolicy updatePolicy) {
        int value = sModeGU;
        switch (updatePolicy) {
            case Automatic:
                value |= sPolicyAutomatic;
                break;
            case GUIntervally:
                value |= sPolicyGUIntervally;
                break;
        }
        return value;
    }

    /**
     * SNAPSHOT maps to 0 and QUEUE_AND_MERGE to 2. Every other scheme, QUEUE included, keeps the
     * starting value 1.
     */
    private int getUpdateScheme(UpdateScheme scheme) {
        int value = sSchemeQUEUE;
        switch (scheme) {
            case SNAPSHOT:
                value = sSchemeSNAPSHOT;
                break;
            case QUEUE_AND_MERGE:
                value = sSchemeQUEUE_AND_MERGE;
                break;
        }
        return value;
    }

    @Override
    public void waitForUpdateFinished() {
        ReflectUtil.invokeMethodSafely(sMethodWaitForUpdateFinished, null);
    }

    /**
     * Success means a non-null return from ReflectUtil; the view's mode is not read back to
     * confirm it.
     */
    @Override
    public boolean setViewDefaultUpdateMode(View view, UpdateMode updateMode) {
        return ReflectUtil.invokeMethodSafely(sMethodSetViewDefaultUpdateMode, view, getUpdateMode(updateMode)) != null;
    }

    /**
     * A null result means GU here, while an unmatched value means GC through updateModeFromValue,
     * so the two fallbacks differ.
     */
    @Override
    public UpdateMode getViewDefaultUpdateMode(View view) {
        Integer value = (Integer) ReflectUtil.invokeMethodSafely(sMethodGetViewDefaultUpdateMode, view);
        if (value == null) {
            return UpdateMode.GU;
        }
        return updateModeFromValue(value);
    }

    @Override
    public void resetViewUpdateMode(View view) {
        ReflectUtil.invokeMethodSafely(sMethodResetViewUpdateMode, view);
    }

    /**
     * Same two fallbacks as getViewDefaultUpdateMode: GU for a null result, GC for an unmatched
     * value.
     */
    @Override
    public UpdateMode getSystemDefaultUpdateMode() {
        Integer value = (Integer) ReflectUtil.invokeMethodSafely(sMethodGetSystemDefaultUpdateMode, null);
        if (value == null) {
            return UpdateMode.GU;
        }
        return updateModeFromValue(value);
    }

    @Override
    public boolean setSystemDefaultUpdateMode(UpdateMode updateMode) {
        return ReflectUtil.invokeMethodSafely(sMethodSetSystemDefaultUpdateMode, null, getUpdateMode(updateMode)) != null;
    }

    /**
     * Public but not an override. It converts the mode like the other setters and reports success
     * as a non-null result.
     */
    public boolean setFirstDrawUpdateMode(UpdateMode updateMode) {
        return ReflectUtil.invokeMethodSafely(sMethodSetFirstDrawUpdateMode, null, getUpdateMode(updateMode)) != null;
    }

    /**
     * Partial reverse of getUpdateMode. It checks DW, GU, GC, DW quality and deep GC in that order
     * and returns the first match, so if two of those fields hold equal values the earlier one
     * wins. Every other value, e.g. a stored sModeGC4, comes back as GC.
     */
    private UpdateMode updateModeFromValue(int value) {
        if (value == sModeDW) {
            return UpdateMode.DU;
        }
        if (value == sModeGU) {
            return UpdateMode.GU;
        }
        if (value == sModeGC) {
            return UpdateMode.GC;
        }
        if (value == sModeDWQuality) {
            return UpdateMode.DU_QUALITY;
        }
        if (value == sModeDeepGC) {
            return UpdateMode.DEEP_GC;
        }
        return UpdateMode.GC;
    }

    @Override
    public void setUpdListSize(int size) {
        ReflectUtil.invokeMethodSafely(sMethodSetUpdListSize, null, size);
    }

    /**
     * Capability test based only on whether the view-less lineTo handle was resolved; nothing is
     * invoked.
     */
    @Override
    public boolean supportDFB(){
        return sMethodLineTo != null;
    }

    /**
     * Capability test based on whether the pen-state setter was resolved; nothing is invoked.
     */
    public boolean supportScreenHandWriting() {
        return sMethodSetScreenHandWritingPenState != null;
    }

    /**
     * This and isInSystemFastMode call two different platform members; each reads a null result as
     * false.
     */
    @Override
    public boolean inSystemFastMode() {
        Boolean inSystemFastMode = (Boolean) ReflectUtil.invokeMethodSafely(sMethodInSystemFastMode, null);
        if (inSystemFastMode == null) {
            return false;
        }
        return inSystemFastMode;
    }

    @Override
    public boolean isInSystemFastMode() {
        Boolean isInSystemFastMode = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsInSystemFastMode, null);
        if (isInSystemFastMode == null) {
            return false;
        }
        return isInSystemFastMode;
    }

    @Override
    public boolean isInAppFastMode() {
        Boolean isInAppFastMode = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsInAppFastMode, null);
        return isInAppFastMode != null && isInAppFastMode;
    }

    /**
     * Enabling calls the platform switchToA2Mode with no arguments. Disabling has no matching off
     * call: it clears the system-scope update through clearSysScopeUpdate and discards that
     * result.
     */
    @Override
    public void applySystemFastMode(boolean enable) {
        if (enable) {
            ReflectUtil.invokeMethodSafely(sMethodApplySystemFastMode, null);
        } else {
            clearSysScopeUpdate();
        }
    }

    @Override
    public void applySFDebug(boolean enable) {
        ReflectUtil.invokeMethodSafely(sMethodApplySFDebug, null, enable);
    }

    /**
     * Returns true whatever the platform call did.
     */
    @Override
    public boolean setDisplayScheme(int value) {
        ReflectUtil.invokeMethodSafely(sMethodSetDisplayScheme, null, value);
        return true;
    }

    @Override
    public void setSystemProperties(String key, String value) {
        invokeDeviceControllerMethod(null, sMethodsSetSystemProperties, key, value);
    }

    /**
     * A null result and an empty string both give "". Any other object is returned through
     * toString, so a non-String result still becomes text.
     */
    @Override
    public String getSystemProperties(String key) {
        Object value = invokeDeviceControllerMethod(null, sMethodsGetSystemProperties, key);
        if (value == null || value.equals("")) {
            return "";
        }
        return value.toString();
    }

    /**
     * Any non-Integer result, null included, gives 0; the instanceof check guards the unboxing
     * cast. getPowerOffTimeout follows the same rule.
     */
    @Override
    public int getStandbyTimeout() {
        Object result = ReflectUtil.invokeMethodSafely(sMethodsGetStandbyTimeout, null);
        if (result instanceof Integer) {
            return (int) result;
        }
        return 0;
    }

    @Override
    public void setStandbyTimeout(int standbyTimeout) {
        invokeDeviceControllerMethod(null, sMethodsSetStandbyTimeout, standbyTimeout);
    }

    @Override
    public int getPowerOffTimeout() {
        Object result = ReflectUtil.invokeMethodSafely(sMethodsGetPowerOffTimeout, null);
        if (result instanceof Integer) {
            return (int) result;
        }
        return 0;
    }

    @Override
    public void setPowerOffTimeout(int value) {
        invokeDeviceControllerMethod(null, sMethodsSetPowerOffTimeout, value);
    }

    /**
     * The context goes to the helper, but the platform method receives only the boolean.
     */
    @Override
    public void setTextShowPassword(Context context, boolean value) {
        invokeDeviceControllerMethod(context, sMethodSetTextShowPassword, value);
    }

    /**
     * A null result gives false; any other result is unboxed as a Boolean.
     */
    @Override
    public boolean isTextShowPasswordOn() {
        Object result = invokeDeviceControllerMethod(null, sMethodIsTextShowPasswordOn);
        if (result == null) {
            return false;
        }
        return (boolean) result;
    }

    @Override
    public void powerCTP(boolean value) {
        invokeDeviceControllerMethod(null, sMethodPowerCTP, value);
    }

    @Override
    public void powerEMTP(boolean value) {
        invokeDeviceControllerMethod(null, sMethodPowerEMTP, value);
    }

    @Override
    public boolean isCTPPowerOn() {
        Boolean isCTPPowerOn = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsCTPPowerOn, null);
        return isCTPPowerOn != null ? isCTPPowerOn : false;
    }

    @Override
    public boolean isEMTPPowerOn() {
        Boolean isEMTPPowerOn = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsEMTPPowerOn, null);
        return isEMTPPowerOn != null ? isEMTPPowerOn : false;
    }

    /**
     * Instance call on the InputManager service, so context must be non-null because
     * getInputManager dereferences it. A null result reads as not disabled.
     */
    @Override
    public boolean isEMTPDisabled(Context context) {
        Boolean disabled = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsEMTPDisabled, getInputManager(context));
        if (disabled == null) {
            return false;
        }
        return disabled;
    }

    @Override
    public boolean isKeyboardDisabled(Context context){
        Boolean disabled = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsKeyboardDisabled, getInputManager(context));
        if (disabled == null) {
            return false;
        }
        return disabled;
    }

    @Override
    public void setEMTPDisabled(Context context,boolean disabled){
        ReflectUtil.invokeMethodSafely(sMethodSetEMTPDisabled, getInputManager(context),disabled);
    }

    @Override
    public void setKeyboardDisabled(Context context,boolean disabled){
        ReflectUtil.invokeMethodSafely(sMethodSetKeyboardDisabled, getInputManager(context),disabled);
    }

    @Override
    public void dumpCTPInfo(Context context){
        ReflectUtil.invokeMethodSafely(sMethodDumpCTPInfo, getInputManager(context));
    }

    /**
     * Reads a fixed sysfs file through DeviceFileUtils instead of a reflective handle.
     */
    @Override
    public String getCTPInfo() {
        return DeviceFileUtils.readContentOfFile(new File("/sys/onyx_misc/captp_fwver"));
    }

    /**
     * Android 9 (API 28) and later get one relative path, older releases the other. Neither path
     * has a leading slash.
     */
    @Override
    public String getCalibrationFilePath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return "onyxconfig/pointercal";
        }
        return "vendor/pointercal";
    }

    /**
     * AUTO, TEXT and AUTO_PART map to GU, and FULL maps to GC. Any other EPDMode falls through to
     * DU_QUALITY. setEpdMode feeds the result to applySysScopeUpdate.
     */
    public UpdateMode getEpdMode(EPDMode epdMode) {
        switch (epdMode) {
            case AUTO:
            case TEXT:
            case AUTO_PART:
                return UpdateMode.GU;
            case FULL:
                return UpdateMode.GC;
        }
        return UpdateMode.DU_QUALITY;
    }

    /**
     * Reports AUTO whatever setEpdMode last applied, because no EPD mode is stored.
     */
    @Override
    public EPDMode getEpdMode() {
        return EPDMode.AUTO;
    }

    /**
     * Returns null, not an empty array, when the result is null or of another type.
     * getFrontLightValueList turns that null into an empty list.
     */
    @Override
    public Integer[] getFLBrightnessValues(Context context) {
        Object result = invokeDeviceControllerMethod(context, sMethodGetFLBrightnessValues, context);
        if (result == null || !(result instanceof Integer[])) {
            return null;
        }
        return (Integer[]) result;
    }

    /**
     * The table is read by row: getWarmLightValues takes row 0 and getColdLightValues takes row 1.
     * A null or non-Integer[][] result gives null.
     */
    @Override
    public Integer[][] getNaturalLightValues(Context context) {
        Object result = invokeDeviceControllerMethod(context, sMethodGetNaturalLightValues, context);
        if (result == null || !(result instanceof Integer[][])) {
            return null;
        }
        return (Integer[][]) result;
    }

    /**
     * Unlike most light calls, the context is passed only as the argument, and the helper receives
     * null for its own context parameter.
     */
    @Override
    public boolean isSupportWidecg(Context context) {
        Object result = invokeDeviceControllerMethod(null, sMethodIsSupportWidecg, context);
        if (result == null) {
            return false;
        }
        return (boolean) result;
    }

    @Override
    public boolean hasFLBrightness(Context context) {
        Boolean hasLight = (Boolean) invokeDeviceControllerMethod(context, sMethodHasFLBrightness, context);
        return hasLight == null ? false : hasLight.booleanValue();
    }

    @Override
    public boolean hasCTMBrightness(Context context) {
        Boolean hasCTM = (Boolean) invokeDeviceControllerMethod(context, sMethodHasCTMBrightness, context);
        return hasCTM == null ? false : hasCTM.booleanValue();
    }

    /**
     * Both brightness steps go through LightUtils with a direction flag rather than through the
     * increase and decrease handles resolved in createDevice.
     */
    @Override
    public boolean increaseBrightness(Context context, int value) {
        return LightUtils.adjustBrightness(context, value, true);
    }

    @Override
    public boolean decreaseBrightness(Context context, int value) {
        return LightUtils.adjustBrightness(context, value, false);
    }

    @Override
    public boolean isBrightnessOn(Context context) {
        return isLightOn(context);
    }

    /**
     * Delegates to the two-argument form with the fixed type 4.
     */
    @Override
    public boolean isLightOn(Context context) {
        return isLightOn(context, 4);
    }

    /**
     * Hardware is checked first. If neither CTM nor FL brightness is reported, the method returns
     * false without asking the platform; these checks cost up to two extra reflective calls on
     * every query. A null answer from the platform also reads as off.
     */
    @Override
    public boolean isLightOn(Context context, int type) {
        if (!hasCTMBrightness(context) && !hasFLBrightness(context)) {
            return false;
        }
        Boolean isLedOn = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsLightOn, null, type);
        if (isLedOn == null) {
            return false;
        }
        return isLedOn.booleanValue();
    }

    /**
     * Asks for the brightness config with the fixed selector 3 (the warm getter uses 2). A null
     * result gives 0; any other result is unboxed as an Integer.
     */
    @Override
    public int getColdLightConfigValue(Context context) {
        Object result = invokeDeviceControllerMethod(context, sMethodGetBrightnessConfig, context, 3);
        if (result != null) {
            return (int) result;
        }
        return 0;
    }

    @Override
    public int getWarmLightConfigValue(Context context) {
        Object result = invokeDeviceControllerMethod(context, sMethodGetBrightnessConfig, context, 2);
        if (result != null) {
            return (int) result;
        }
        return 0;
    }

    /**
     * Needs at least one row. For a one-row table, warm values come back while getColdLightValues
     * returns null, since it needs a length of 2 or more.
     */
    @Override
    public Integer[] getWarmLightValues(Context context) {
        Integer[][] values = getNaturalLightValues(context);
        if (values == null || values.length <= 0) {
            return null;
        }
        return values[0];
    }

    @Override
    public Integer[] getColdLightValues(Context context) {
        Integer[][] values = getNaturalLightValues(context);
        if (values == null || values.length <= 1) {
            return null;
        }
        return values[1];
    }

    /**
     * Success means the platform returned non-null; the value is passed on unchecked. The cold
     * setter below works the same way.
     */
    @Override
    public boolean setWarmLightDeviceValue(Context context, int value) {
        return invokeDeviceControllerMethod(context, sMethodSetWarmLightDeviceValue, context, value) != null;
    }

    @Override
    public boolean setColdLightDeviceValue(Context context, int value) {
        return invokeDeviceControllerMethod(context, sMethodSetColdLightDeviceValue, context, value) != null;
    }

    /**
     * Direct cast of the reflective result, so a null result is returned as null.
     */
    @Override
    public File getStorageRootDirectory() {
        return (File) ReflectUtil.invokeMethodSafely(sMethodGetStorageRootDirectory, null);
    }

    @Override
    public File getRemovableSDCardDirectory() {
        return (File) ReflectUtil.invokeMethodSafely(sMethodGetRemovableSDCardDirectory, null);
    }

    /**
     * Any List is accepted and cast without checking its elements; anything else gives an
     * immutable empty list.
     */
    @Override
    public List<File> getRemovableSDCardDirs() {
        Object result = ReflectUtil.invokeMethodSafely(sMethodGetRemovableSDCardDirs, null);
        if (result instanceof List) {
            return (List<File>) result;
        }
        return Collections.emptyList();
    }

    @Override
    public File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * False when no removable card directory is known. Otherwise it is a plain string-prefix test
     * on absolute paths: with a card at /mnt/sd, /mnt/sd/books/a.epub matches. file must be
     * non-null.
     */
    @Override
    public boolean isFileOnRemovableSDCard(File file) {
        File sdCardDirectory = getRemovableSDCardDirectory();
        return sdCardDirectory != null && file.getAbsolutePath().startsWith(sdCardDirectory.getAbsolutePath());
    }

    /**
     * The context is not forwarded; the platform method receives only the path and the value.
     */
    @Override
    public void updateMetadataDB(final Context context, final String pathName, final String value) {
        invokeDeviceControllerMethod(context, sMethodUpdateMetadataDB, pathName, value);
    }

    /**
     * Wraps the path in a File and shares the File overload's handling.
     */
    @Override
    public void updateMtpDb(Context context, String filePath) {
        DeviceFileUtils.updateMtpDb(context, new File(filePath));
    }

    @Override
    public void updateMtpDb(Context context, File file) {
        DeviceFileUtils.updateMtpDb(context, file);
    }

    /**
     * Context is passed both to the helper and, as first argument, to the platform method. getVCom
     * below passes only the path.
     */
    @Override
    public void setVCom(Context context, int value, String path) {
        invokeDeviceControllerMethod(context, sMethodSetVCom, context, value, path);
    }

    @Override
    public int getVCom(Context context, String path) {
        // A null result gives 0; any other result is cast to Integer.
        Integer value = (Integer) invokeDeviceControllerMethod(context, sMethodGetVCom, path);
        if (value == null) {
            return 0;
        }
        return value;
    }

    @Override
    public void updateWaveform(Context context, String old, String now) {
        invokeDeviceControllerMethod(context, sMethodSetWaveform, old, now);
    }

    @Override
    public String readSystemConfig(Context context, String filePath) {
        // As with getSystemProperties, a null or empty result gives "", and anything else goes
        // through toString.
        Object value = invokeDeviceControllerMethod(context, sMethodReadSystemConfig, filePath);
        if (value == null || value.equals("")) {
            return "";
        }
        return value.toString();
    }

    @Override
    public boolean saveSystemConfig(Context context, String filePath, String value) {
        // The platform result is cast to Boolean and handed to ReflectUtil.getSafely for the
        // primitive value.
        return ReflectUtil.getSafely((Boolean) invokeDeviceControllerMethod(context, sMethodSaveSystemConfig, filePath, value));
    }

    @Override
    public String getSystemConfigPrefix(Context context) {
        // Any non-String result, null included, gives null.
        Object result = ReflectUtil.invokeMethodSafely(sMethodGetSystemConfigPrefix, null, context);
        if (result instanceof String) {
            return (String) result;
        }
        return null;
    }

    /**
     * Type 0 writes val to the first sysfs file and type 1 to the second; any other type is
     * ignored. val is written as given.
     */
    @Override
    public void setCTMBrightnessValue(int type, int val) {
        switch (type) {
            case 0:
                ReflectUtil.invokeMethodSafely(sMethodWriteValueToFile, null, mColdLightFile, val);
                break;
            case 1:
                ReflectUtil.invokeMethodSafely(sMethodWriteValueToFile, null, mWarmLightFile, val);
                break;
        }
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so callers can change entries
     * but cannot add or remove them.
     */
    @Override
    public List<Integer> getFrontLightValueList(Context context) {
        Integer[] values = getFLBrightnessValues(context);
        if (values == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(values);
    }

    @Override
    public int getFrontLightBrightnessMinimum(Context context) {
        return 0;
    }

    @Override
    public int getFrontLightBrightnessMaximum(Context context) {
        // Highest index into the cold-light scale: a scale of 33 levels gives a maximum of 32,
        // against the fixed minimum of 0. Without a cold scale the maximum is 0, as on BaseDevice.
        Integer[] coldValues = getColdLightValues(context);
        return coldValues == null ? 0 : coldValues.length - 1;
    }

    @Override
    public boolean openFrontLight(Context context) {
        // A null result, from a null handle or from the call, reads as not opened.
        Boolean opened = (Boolean) invokeDeviceControllerMethod(context, sMethodOpenFrontLight, context);
        if (opened == null) {
            return false;
        }
        return opened.booleanValue();
    }

    @Override
    public boolean openFrontLight(int type){
        // Only a Boolean result counts; anything else, null included, gives false.
        // closeFrontLight(int) follows the same rule.
        Object opened = ReflectUtil.invokeMethodSafely(sMethodOpenFrontLightWithType, null,type);
        if (opened instanceof Boolean){
            return (boolean) opened;
        }
        return false;
    }

    @Override
    public boolean closeFrontLight(Context context) {
        Boolean closed = (Boolean) invokeDeviceControllerMethod(context, sMethodCloseFrontLight, context);
        if (closed == null) {
            return false;
        }
        return closed.booleanValue();
    }

    @Override
    public boolean closeFrontLight(int type){
        Object closed = ReflectUtil.invokeMethodSafely(sMethodCloseFrontLightWithType, null,type);
        if (closed instanceof Boolean){
            return (boolean) closed;
        }
        return false;
    }

    @Override
    public int getFrontLightConfigValue(Context context) {
        // The platform result is cast to Integer and handed to ReflectUtil.getSafely for the
        // primitive value.
        return ReflectUtil.getSafely((Integer) invokeDeviceControllerMethod(context, sMethodGetFrontLightConfigValue, context));
    }

    @Override
    public boolean setFrontLightConfigValue(Context context, int value) {
        // Returns true whatever the platform call did.
        invokeDeviceControllerMethod(context, sMethodSetFrontLightConfigValue, context, value);
        return true;
    }

    @Override
    public int getFrontLightDeviceValue(Context context) {
        // A null result gives 0.
        Integer value = (Integer) invokeDeviceControllerMethod(context, sMethodGetFrontLightValue, context);

        if (value == null) {
            return 0;
        }
        return value;
    }

    @Override
    public boolean setFrontLightDeviceValue(Context context, int value) {
        // Success means a non-null return from the platform call.
        return invokeDeviceControllerMethod(context, sMethodSetFrontLightValue, context, value) != null;
    }

    @Override
    public void led(Context context, boolean isOn) {
        // The context is not forwarded; the platform method receives only the on/off flag.
        invokeDeviceControllerMethod(context, sMethodLed, isOn);
    }

    @Override
    public boolean setLedColor(String name, int value) {
        // Returns true whatever the platform call did.
        invokeDeviceControllerMethod(null, sMethodSetLedColor, name, value);
        return true;
    }

    @Override
    public void useGCForNewSurface(boolean open) {
        ReflectUtil.invokeMethodSafely(sMethodUseGCForNewSurface, null, open);
    }

    @Override
    public boolean isInFastMode(){
        // A null result reads as not in fast mode.
        Boolean isInFastMode = (Boolean)ReflectUtil.invokeMethodSafely(sMethodIsInFastMode, null);
        return isInFastMode != null && isInFastMode;
    }

    //更新模式切换接口========================================================================================================================

    @Override
    public boolean applyAppScopeUpdate(String name, boolean enableFullPartial, boolean disableFML) {
        // Prefers applyAppScopeUpdate and falls back to applyApplicationFastMode, which takes the
        // same three arguments. If both handles are null, a null handle is passed on. Success
        // means a non-null return.
        Method appScopeApi = (sMethodApplyAppScopeUpdate != null ? sMethodApplyAppScopeUpdate : sMethodApplyApplicationFastMode);
        return ReflectUtil.invokeMethodSafely(appScopeApi,null,name,enableFullPartial,disableFML) != null;
    }

    @Override
    public boolean applyAppScopeUpdate(String name, boolean enableFullPartial, boolean disableFML,UpdateMode updateMode,int limit){
        // Adds the converted update mode and a repeat limit; the handle is chosen the same way as
        // in the three-argument form.
        Method appScopeApi = (sMethodApplyAppScopeUpdateWithRepeat != null ? sMethodApplyAppScopeUpdateWithRepeat : sMethodApplyApplicationFastModeWithRepeat);
        return ReflectUtil.invokeMethodSafely(appScopeApi,null,name,enableFullPartial,disableFML,getUpdateMode(updateMode),limit) != null;
    }

    @Override
    public boolean clearAppScopeUpdate(boolean enableFullPartial) {
        // Same preference order for the clearing pair. The no-argument overload below passes true.
        Method appScopeApi = (sMethodClearAppScopeUpdate != null ? sMethodClearAppScopeUpdate : sMethodClearApplicationFastMode);
        return ReflectUtil.invokeMethodSafely(appScopeApi,null,enableFullPartial) != null;
    }

    @Override
    public boolean clearAppScopeUpdate() {
        return clearAppScopeUpdate(true);
    }

    @Override
    public void enableA2ForSpecificView(View view) {
        // Instance call with the view as receiver; disableA2ForSpecificView works the same way.
        ReflectUtil.invokeMethodSafely(sMethodEnableA2,view);
    }

    @Override
    public void disableA2ForSpecificView(View view){
        ReflectUtil.invokeMethodSafely(sMethodDisableA2,view);
    }

    @Override
    public void switchToA2Mode() {
        ReflectUtil.invokeMethodSafely(sMethodSwitchToA2Mode,null);
    }

    @Override
    public void toggleA2Mode() {
        ReflectUtil.invokeMethodSafely(sMethodToggleToA2Mode,null);
    }

    @Override
    public void applyGCOnce() {
        ReflectUtil.invokeMethodSafely(sMethodApplyGcOnce,null);
    }

    /**
     * Both enums are converted before the call. For example, (GC, QUEUE_AND_MERGE, 5) sends
     * sModeGC, 2 and 5. A non-null return means success.
     */
    @Override
    public boolean applySysScopeUpdate(UpdateMode updateMode, UpdateScheme scheme, int limit) {
        return ReflectUtil.invokeMethodSafely(sMethodApplySysScopeUpdate, null, getUpdateMode(updateMode), getUpdateScheme(scheme), limit) != null;
    }

    @Override
    public boolean clearSysScopeUpdate() {
        return ReflectUtil.invokeMethodSafely(sMethodClearSysScopeUpdate, null) != null;
    }

    @Override
    public boolean applyTransientUpdate(UpdateMode updateMode) {
        return ReflectUtil.invokeMethodSafely(sMethodApplyTransientUpdate, null, getUpdateMode(updateMode)) != null;
    }

    @Override
    public boolean clearTransientUpdate(boolean enable) {
        return ReflectUtil.invokeMethodSafely(sMethodClearTransientUpdate, null, enable) != null;
    }

    /**
     * Invoked on the view, and reports true even when the call threw and the exception was
     * swallowed.
     */
    @Override
    public boolean enableScreenUpdate(final View view, boolean enable) {
        try {
            sMethodEnableScreenUpdate.invoke(view, enable);
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public void repaintEveryThing(UpdateMode updateMode) {
        // Uses the View handle that takes a mode; the overload below calls the helper-class handle
        // that takes none.
        ReflectUtil.invokeMethodSafely(sMethodRepaintEveryThing,null,getUpdateMode(updateMode));
    }

    @Override
    public void repaintEveryThing() {
        ReflectUtil.invokeMethodSafely(sMethodRepaintEveryThingWithoutMode,null);
    }

    @Override
    public void setTrigger(int delay) {
        ReflectUtil.invokeMethodSafely(sMethodSetTrigger, null, delay);
    }

    /**
     * Applies the mapped mode system-wide with QUEUE_AND_MERGE and Integer.MAX_VALUE as the limit.
     * For example, FULL becomes applySysScopeUpdate(GC, QUEUE_AND_MERGE, Integer.MAX_VALUE). That
     * call's result is dropped and false is returned.
     */
    @Override
    public boolean setEpdMode(Context context, EPDMode mode) {
        applySysScopeUpdate(getEpdMode(mode), UpdateScheme.QUEUE_AND_MERGE, Integer.MAX_VALUE);
        return false;
    }

    @Override
    public boolean shouldVerifyUpdateModel() {
        return false;
    }

    @Override
    public boolean useCustomRotationChangedBroadcast() {
        return true;
    }

    @Override
    public void setWebViewContrastOptimize(WebView view, boolean enabled) {
        // Instance call with the WebView as receiver.
        ReflectUtil.invokeMethodSafely(sMethodWebViewSetCssInjectEnabled, view, enabled);
    }

    @Override
    public String[] loadCACertificate() {
        // The result is cast straight to String[], so a null result is returned as null.
        // loadUserCertificate below works the same way.
        return (String[]) ReflectUtil.invokeMethodSafely(sMethodLoadCACertificate, null);
    }

    @Override
    public String[] loadUserCertificate() {
        return (String[]) ReflectUtil.invokeMethodSafely(sMethodLoadUserCertificate, null);
    }

    @Override
    public String getIPAddress(Context context) {
        // Any non-String result, null included, gives null.
        Object result = ReflectUtil.invokeMethodSafely(sMethodGetIPAddress, null, context);
        if (result instanceof String) {
            return (String) result;
        }
        return null;
    }

    @Override
    public boolean isPowerSavedMode(Context context) {
        return ReflectUtil.getSafely((Boolean) ReflectUtil.invokeMethodSafely(sMethodIsPowerSavedMode, null, context));
    }

    @Override
    public void enablePowerSavedMode(Context context, boolean enable) {
        ReflectUtil.invokeMethodSafely(sMethodEnablePowerSavedMode, null, context, enable);
    }

    @Override
    public boolean isHallControlEnable(Context context) {
        return ReflectUtil.getSafely((Boolean) invokeDeviceControllerMethod(context, sMethodIsHallControlEnable));
    }

    @Override
    public void enableHallControl(Context context, boolean enable) {
        invokeDeviceControllerMethod(context, sMethodEnableHallControl, enable);
    }

    @Override
    public void forceStopApplication(Context context, String packageName) {
        // Instance call on the activity manager service with only the package name.
        ReflectUtil.invokeMethodSafely(sMethodForceStopApp, getActivityManager(context), packageName);
    }

    @Override
    public void freezeApplication(Context context, String packageName, int flags) {
        // Static call with the context and package name; the platform method takes no flags
        // parameter.
        ReflectUtil.invokeMethodSafely(sMethodFreezeApp, null, context, packageName);
    }

    @Override
    public void unfreezeApplication(Context context, String packageName, int flags) {
        ReflectUtil.invokeMethodSafely(sMethodUnFreezeApp, null, context, packageName);
    }

    @Override
    public void freezeGooglePlay(Context context) {
        ReflectUtil.invokeMethodSafely(sMethodFreezeGooglePlay, null, context);
    }

    @Override
    public void unfreezeGooglePlay(Context context) {
        ReflectUtil.invokeMethodSafely(sMethodUnFreezeGooglePlay, null, context);
    }

    @Override
    public boolean isGooglePlayEnabled(Context context) {
        return ReflectUtil.getSafely((Boolean) ReflectUtil.invokeMethodSafely(sMethodIsGooglePlayEnabled, null, context));
    }

    @Override
    public boolean isGoogleAppsExists(Context context) {
        return ReflectUtil.getSafely((Boolean) ReflectUtil.invokeMethodSafely(sMethodIsGoogleAppsExists, null, context));
    }

    @Override
    public ComponentName getCurrentTopComponent(Context context) {
        Object componentName = ReflectUtil.invokeMethodSafely(sMethodGetCurrentTopComponent, null, context);
        // Any non-ComponentName result, null included, gives null.
        if (componentName == null || !(componentName instanceof ComponentName)) {
            return null;
        }
        return (ComponentName) componentName;
    }

    @Override
    public void invalidate(View view, int left, int top, int right, int bottom, UpdateMode updateMode) {
        // The mode is converted before the try, so a null updateMode throws out of the method.
        // Only the three reflection exceptions are caught, as in the single-mode overload below.
        int mode = getUpdateMode(updateMode);
        try {
            sMethodInvalidateRect.invoke(view, left, top, right, bottom, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public void invalidate(final View view, UpdateMode updateMode) {
        int mode = getUpdateMode(updateMode);
        try {
            sMethodInvalidate.invoke(view, mode);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
    }

    @Override
    public boolean isEnabledStartActivityInMultiWindowMode(Context context) {
        return false;
    }

    @Override
    public String getUpgradePackageName() {
        return "update.upx";
    }

    @Override
    public void setEnablePenSideButton(boolean enabled) {
        ReflectUtil.invokeMethodSafely(sMethodSetEnablePenSideButton,null,enabled);
    }

    @Override
    public void setBrushRawDrawingEnabled(boolean enabled) {
        ReflectUtil.invokeMethodSafely(sMethodSetBrushRawDrawingEnabled, null, enabled);
    }

    @Override
    public void setEraserRawDrawingEnabled(boolean enabled,int enablePost) {
        ReflectUtil.invokeMethodSafely(sMethodSetEraserRawDrawingEnabled, null, enabled);
    }

    @Override
    public int getCurrentMultiScreenMode(Context context) {
        // Instance call on the activity manager; any non-Integer result gives 0.
        // isFullFunctionMultiScreenMode compares this value.
        Object mode = ReflectUtil.invokeMethodSafely(sMethodGetCurrentMultiScreenMode, getActivityManager(context));
        if (mode instanceof Integer) {
            return (int) mode;
        }
        return 0;
    }

    @Override
    public boolean isSystemInMultiWindowMode(Context context) {
        // The null check comes first because getActivityManager would dereference a null context.
        if (context == null) {
            return false;
        }
        return ReflectUtil.getSafely((Boolean) ReflectUtil.invokeMethodSafely(sMethodIsSystemInMultiWindowMode, getActivityManager(context)));
    }

    @Override
    public boolean isInMultiWindowMode(final Activity activity) {
        // The handle is resolved on Activity and invoked on the given activity; a non-Boolean
        // result gives false.
        Object result = ReflectUtil.invokeMethodSafely(sMethodsIsInMultiWindowMode, activity);
        if(result instanceof Boolean) {
            return (boolean) result;
        }
        return false;
    }

    @Override
    public boolean isPrimaryTaskInMultiWindowMode(final Context context, final int taskId) {
        // Needs a non-null context, since getActivityManager dereferences it before the call.
        return ReflectUtil.getSafely((Boolean) ReflectUtil.invokeMethodSafely(sMethodsIsPrimaryTaskInMultiWindowMode, getActivityManager(context), taskId));
    }

    @Override
    public boolean isFullFunctionMultiScreenMode(Context context) {
        int mode = getCurrentMultiScreenMode(context);
        // 2: full-function multi-screen mode
        return mode == 2;
    }

    @Override
    public boolean isLimitedMultiScreenMode(Context context) {
        // Limited mode is the system multi-window flag alone.
        return isSystemInMultiWindowMode(context);
    }

    @Override
    public List<ActivityManager.RunningTaskInfo> getRunningTasksWithoutPermissionCheck(final Context context, final int maxNum) {
        // The base implementation is used only when the call or the cast throws. A null result is
        // returned unchanged.
        try {
            return (List<ActivityManager.RunningTaskInfo>)ReflectUtil.invokeMethodSafely(sMethodGetRunningTasksWithoutPermissionCheck,
                    getActivityManager(context), maxNum);
        } catch (Exception e) {
            Debug.w(e);
        }
        return super.getRunningTasksWithoutPermissionCheck(context, maxNum);
    }

    @Override
    public Map<String, String> loadSystemFamilyPathMap() {
        // Uses the platform map only when it is a non-empty Map; a non-Map result or an empty map
        // falls back to the base implementation.
        Object result = ReflectUtil.invokeMethodSafely(sMethodGetFontPathMap, null);
        if (!(result instanceof Map)) {
            return super.loadSystemFamilyPathMap();
        }
        final Map<String, String> map = (Map<String, String>) result;
        if (!map.isEmpty()) {
            return map;
        }
        return super.loadSystemFamilyPathMap();
    }

    /**
     * Android 9 and later use BaseDevice's implementation. Older releases read the current
     * Configuration from the legacy activity manager, change only fontScale and write the
     * configuration back. A null Configuration ends the method with nothing changed.
     */
    @Override
    public void setSystemFontSize(final Context context, final float fontScale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            super.setSystemFontSize(context, fontScale);
            return;
        }
        // getDefault is static, so reflection ignores the class object passed as receiver; amn is
        // then the receiver for the next two calls.
        Object amn = ReflectUtil.invokeMethodSafely(sMethodGetDefault, activityManagerNative);
        Configuration config = (Configuration)ReflectUtil.invokeMethodSafely(sMethodGetConfiguration, amn);
        if (config == null) {
            return;
        }
        config.fontScale = fontScale;
        try {
            ReflectUtil.invokeMethodSafely(updatePersistentConfiguration, amn, config);
        } catch (Exception e) {
            Debug.d(RK32XXDevice.class, "setSystemFontSize updatePersistentConfiguration exception.");
        }
    }

    @Override
    public void enableStandbyByPressPowerButton(Context context, boolean enable) {
        ReflectUtil.invokeMethodSafely(sMethodEnableStandbyByPressPowerButton, null, enable);
    }

    @Override
    public UpdateOption getAppScopeRefreshMode() {
        // The app-scope getter is preferred and the system getter is the fallback. An Integer
        // result is mapped through getUpdateOptionFromValue; anything else gives NORMAL.
        Method refreshModeApi = (sMethodGetAppScopeRefreshMode != null ? sMethodGetAppScopeRefreshMode : sMethodGetSystemRefreshMode);
        Object result = ReflectUtil.invokeMethodSafely(refreshModeApi, null);
        if (result instanceof Integer) {
            return getUpdateOptionFromValue((int) result);
        }
        return UpdateOption.NORMAL;
    }

    @Override
    public void setAppScopeRefreshMode(UpdateOption updateOption) {
        // The setter is chosen in the same order, and the option is converted by
        // getRefreshModeFromUpdateOption.
        Method refreshModeApi = (sMethodSetAppScopeRefreshMode != null ? sMethodSetAppScopeRefreshMode : sMethodSetSystemRefreshMode);
        ReflectUtil.invokeMethodSafely(refreshModeApi, null, getRefreshModeFromUpdateOption(updateOption));
    }

    @Override
    public boolean isInAppScopeRefreshModeDefault() {
        // Round trip: the current option is read, turned back into an int and compared with
        // UPDATE_MODE_DEFAULT as loaded in createDevice. isInAppScopeRefreshModeX does the same
        // with UPDATE_MODE_X.
        return getRefreshModeFromUpdateOption(getAppScopeRefreshMode()) == UPDATE_MODE_DEFAULT;
    }

    @Override
    public boolean isInAppScopeRefreshModeX() {
        return getRefreshModeFromUpdateOption(getAppScopeRefreshMode()) == UPDATE_MODE_X;
    }

    @Override
    public void setAppCTPDisableRegion(final Context context, final int[] raw, final int[] normalized) {
        ReflectUtil.invokeMethodSafely(sMethodSetAppCTPDisableRegion, getInputManager(context), raw, normalized);
    }

    @Override
    public void setAppCTPDisableRegion(final Context context, final Rect[] raw,final Rect[] normalized) {
        // Both Rect arrays are flattened by the inherited converter before the int[] overload is
        // called.
        setAppCTPDisableRegion(context,convertRectArrayToIntArray(raw),convertRectArrayToIntArray(normalized));
    }

    @Override
    public boolean isCTPDisableRegion(final Context context) {
        // A null result reads as no disable region.
        Boolean enable = (Boolean) ReflectUtil.invokeMethodSafely(sMethodIsCTPRegion, getInputManager(context));
        if (enable == null) {
            return false;
        }
        return enable;
    }

    @Override
    public void appResetCTPDisableRegion(final Context context) {
        ReflectUtil.invokeMethodSafely(sMethodAppResetCTPRegion, getInputManager(context));
    }

    /**
     * The same enablePost handle serves both overloads: this one with the view as receiver, the
     * next one with a null receiver.
     */
    @Override
    public void enablePost(View view, int enable) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodEnablePost, view, enable);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void enablePost(int enable) {
        try {
            ReflectUtil.invokeMethodSafely(sMethodEnablePost, null, enable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Scribble mode is expressed only through enablePost: entering passes 0 and leaving passes 1,
     * either on a view or with no receiver.
     */
    @Override
    public void enterScribbleMode(View view) {
        enablePost(view, 0);
    }

    @Override
    public void enterScribbleMode() {
        enablePost(0);
    }

    @Override
    public void leaveScribbleMode(View view) {
        enablePost(view, 1);
    }

    @Override
    public void leaveScribbleMode() {
        enablePost(1);
    }

    @Override
    public void resetEpdPost(){
        try {
            ReflectUtil.invokeMethodSafely(sMethodResetEpdPost, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======ScreenHandWriting官方API(内部手写透穿)=========

    @Override
    public boolean isValidPenState(){
        // The cast to boolean unboxes the result. A null result or a failed call throws inside the
        // try, leaving the default false.
        boolean valid = false;
        try{
            valid = (boolean)ReflectUtil.invokeMethodSafely(sMethodIsValidPenState,null);
        }catch (Exception e){}
        return valid;
    }

    @Override
    public int getPenState(){
        // As with isValidPenState, a null result or a failed call leaves the default 0.
        int state = 0;
        try{
            state = (int)ReflectUtil.invokeMethodSafely(sMethodGetPenState,null);
        }catch (Exception e){}
        return state;
    }

    @Override
    public void setScreenHandWritingPenState(View view,int state){
        try{
            ReflectUtil.invokeMethodSafely(sMethodSetScreenHandWritingPenState, view,state);
        }catch (Exception ignored){}
    }

    /**
     * A null view is ignored. The region is (0, 0, getRight(), getBottom()), and those edges are
     * relative to the parent: a 200x300 view at left 10, top 20 gives 0, 0, 210, 320.
     */
    @Override
    public void setScreenHandWritingRegionLimit(View view) {
        if (view == null) {
            return;
        }
        setScreenHandWritingRegionLimit(view, 0, 0, view.getRight(), view.getBottom());
    }

    @Override
    public void setScreenHandWritingRegionLimit(View view, int left, int top, int right, int bottom) {
        // Packs the four edges into one flat array in left, top, right, bottom order.
        setScreenHandWritingRegionLimit(view, new int[]{left, top, right, bottom});
    }

    /**
     * The view is both the receiver and the first argument. regions holds four ints per rectangle,
     * and failures are swallowed.
     */
    @Override
    public void setScreenHandWritingRegionLimit(View view, int[] regions) {
        try{
            ReflectUtil.invokeMethodSafely(sMethodSetScreenHandWritingRegionLimit,view,view,regions);
        }catch (Exception e){}
    }

    /**
     * Each Rect is normalised so left <= right and top <= bottom before packing. For example,
     * Rect(100, 80, 20, 10) becomes 20, 10, 100, 80 at positions 4i to 4i+3. rects and each
     * element must be non-null; an empty array sends an empty int[].
     */
    @Override
    public void setScreenHandWritingRegionLimit(View view, Rect[] rects) {
        int[] regions = new int[rects.length * 4];
        for (int i = 0; i < rects.length; ++i){
            Rect rect = rects[i];
            int left = Math.min(rect.left, rect.right);
            int top = Math.min(rect.top, rect.bottom);
            int right = Math.max(rect.left, rect.right);
            int bottom = Math.max(rect.top, rect.bottom);
            regions[i * 4] = left;
            regions[i * 4 + 1] = top;
            regions[i * 4 + 2] = right;
            regions[i * 4 + 3] = bottom;
        }
        setScreenHandWritingRegionLimit(view, regions);
    }

    @Override
    public void setScreenHandWritingRegionMode(View view,int type){
        try{
            // Instance call with the view as receiver; failures are swallowed.
            ReflectUtil.invokeMethodSafely(sMethodSetScreenHandWritingRegionMode, view, type);
        }catch (Exception ignored){}
    }

    /**
     * Same normalising and packing as the Rect[] region limit, but the result goes to the exclude
     * handle.
     */
    @Override
    public void setScreenHandWritingRegionExclude(View view, Rect[] rects) {
        int[] regions = new int[rects.length * 4];
        for (int i = 0; i < rects.length; ++i){
            Rect rect = rects[i];
            int left = Math.min(rect.left, rect.right);
            int top = Math.min(rect.top, rect.bottom);
            int right = Math.max(rect.left, rect.right);
            int bottom = Math.max(rect.top, rect.bottom);
            regions[i * 4] = left;
            regions[i * 4 + 1] = top;
            regions[i * 4 + 2] = right;
            regions[i * 4 + 3] = bottom;
        }
        setScreenHandWritingRegionExclude(view, regions);
    }

    /**
     * Unlike the region-limit overload, a failure here prints the stack trace.
     */
    @Override
    public void setScreenHandWritingRegionExclude(View view, int[] regions) {
        try{
            ReflectUtil.invokeMethodSafely(sMethodSetScreenHandWritingRegionExclude,view,view,regions);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
