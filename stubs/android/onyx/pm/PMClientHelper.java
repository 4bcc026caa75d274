package android.onyx.pm;

/**
 * A stand-in for the e-ink device's hidden power-manager helper.
 */
public class PMClientHelper {

    public static boolean standbyByPowerButton = true;

    public static void enableStandbyByPressPowerButton(boolean enable) {
        standbyByPowerButton = enable;
    }
}
