package com.vallezo.android.sdk.utils;

/**
 * Measures the time since it was created.
 */
public class Benchmark {
    private final long start = System.currentTimeMillis();

    public String durationString() {
        return "duration: " + (System.currentTimeMillis() - start) + "ms";
    }
}
