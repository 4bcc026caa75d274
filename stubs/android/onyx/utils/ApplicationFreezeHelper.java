/*
 * Each call only edits or reads the static set frozen, and isGoogleAppsExists always returns
 * false.
 */
package android.onyx.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * A stand-in for the e-ink device's hidden app-freezing helper: keeps the set of frozen packages.
 */
public class ApplicationFreezeHelper {

    private static final String GOOGLE_PLAY = "com.android.vending";
    public static final Set<String> frozen = new HashSet<>();

    public static void disableAppByPkgName(Context context, String packageName) { frozen.add(packageName); }
    public static void enableAppByPkgName(Context context, String packageName) { frozen.remove(packageName); }
    public static void disableGooglePlay(Context context) { frozen.add(GOOGLE_PLAY); }
    public static void enableGooglePlay(Context context) { frozen.remove(GOOGLE_PLAY); }
    public static boolean isGoogleAppsEnabled(Context context) { return !frozen.contains(GOOGLE_PLAY); }
    public static boolean isGoogleAppsExists(Context context) { return false; }
}
