package android.onyx.optimization;

/**
 * A stand-in for the e-ink device's hidden app-scope refresh-mode constants.
 */
public class Constant {
    public static final int UPDATE_MODE_DEFAULT = 0, UPDATE_MODE_DU = 1, UPDATE_MODE_A2 = 2, UPDATE_MODE_REGAL = 3, UPDATE_MODE_X = 4;
}
