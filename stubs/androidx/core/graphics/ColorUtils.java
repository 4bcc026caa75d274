// A stand-in for androidx.core.graphics.ColorUtils (androidx.core ships only as an AAR):
// the two members the SDK calls, with the library's formulas.
package androidx.core.graphics;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** foreground drawn over background (source-over). */
    public static int compositeColors(int foreground, int background) {
        int fgA = Color.alpha(foreground);
        int bgA = Color.alpha(background);
        int a = 0xFF - (((0xFF - bgA) * (0xFF - fgA)) / 0xFF);
        return Color.argb(a, component(Color.red(foreground), fgA, Color.red(background), bgA, a),
                component(Color.green(foreground), fgA, Color.green(background), bgA, a),
                component(Color.blue(foreground), fgA, Color.blue(background), bgA, a));
    }

    private static int component(int fgC, int fgA, int bgC, int bgA, int a) {
        return a == 0 ? 0 : ((0xFF * fgC * fgA) + (bgC * bgA * (0xFF - fgA))) / (a * 0xFF);
    }

    /** Relative luminance (0 black .. 1 white) of an sRGB colour. */
    public static double calculateLuminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color)) + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int c) {
        double s = c / 255.0;
        return s < 0.04045 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }
}
