package android.onyx.optimization;

import android.os.Bundle;

import java.util.List;

/**
 * A stand-in for the e-ink device's hidden EInkHelper: keeps the app-scope refresh mode and the
 * last per-app config applied.
 */
public class EInkHelper {

    private static int appScopeRefreshMode = Constant.UPDATE_MODE_DEFAULT;
    public static List<String> appliedKeys;
    public static Bundle appliedArgs;

    public static int getAppScopeRefreshMode() {
        return appScopeRefreshMode;
    }

    public static void setAppScopeRefreshMode(int mode) {
        appScopeRefreshMode = mode;
    }

    public static boolean applyAppConfigToService(List<String> keys, Bundle args) {
        appliedKeys = keys;
        appliedArgs = args;
        return true;
    }
}
