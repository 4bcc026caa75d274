/*
 * supported is true when FileNames.matches accepts Build.MANUFACTURER or Build.BRAND against the
 * same fixed string, evaluated once at class load.
 */
package app.editor;

import android.os.Build;

import app.text.FileNames;

public abstract class DeviceSupport {
    public static boolean forceOnyx;
    public static final boolean supported = FileNames.matches(Build.MANUFACTURER, "onyx") || FileNames.matches(Build.BRAND, "onyx");
}
