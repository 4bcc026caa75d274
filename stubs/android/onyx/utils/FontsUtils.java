package android.onyx.utils;

import java.util.Collections;
import java.util.Map;

/**
 * A stand-in for the e-ink device's hidden font helper: a plain machine has no font families of
 * its own, so the map is empty.
 */
public class FontsUtils {

    public static Map<String, String> getFontPathMap() {
        return Collections.emptyMap();
    }
}
