package com.vallezo.android.sdk.api.device.eac;

import android.os.Bundle;

import com.vallezo.android.sdk.utils.ReflectUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Hidden per-app e-ink config (EAC) calls of the platform, resolved once; null where the platform
 * has none.
 */
public class EACReflectUtils {

    /**
     * Static applyAppConfigToService(List of config keys, Bundle of args) of the platform's
     * EInkHelper.
     */
    public static Method sMethodApplyAppConfigToService = ReflectUtil.getMethodSafely(
            ReflectUtil.classForName("android.onyx.optimization.EInkHelper"), "applyAppConfigToService", List.class, Bundle.class);
}
