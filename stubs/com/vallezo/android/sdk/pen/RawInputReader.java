// A stand-in for the e-ink device's RawInputReader (reads the pen's raw input device of the device
// firmware, not available off the device): there is no input device to read, so its reading job
// ends at once.
package com.vallezo.android.sdk.pen;

public class RawInputReader {
    public static void a(RawInputReader reader) {
    }
}
