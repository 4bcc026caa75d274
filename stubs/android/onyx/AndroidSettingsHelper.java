package android.onyx;

import android.content.Context;

/**
 * A stand-in for the e-ink device's hidden settings helper: power-saving flag, address and
 * certificate lists of a plain machine.
 */
public class AndroidSettingsHelper {

    private static boolean powerSaved;

    public static String getDefaultIpAddresses(Context context) { return "127.0.0.1"; }
    public static boolean isPowerSavedMode(Context context) { return powerSaved; }
    public static void enablePowerSavedMode(Context context, boolean enable) { powerSaved = enable; }
    public static String[] loadCACertificate() { return new String[0]; }
    public static String[] loadUserCertificate() { return new String[0]; }
}
