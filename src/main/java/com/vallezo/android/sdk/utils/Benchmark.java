package com.vallezo.android.sdk.utils;

/**
 * Measures the time since it was made.
 */
public class Benchmark {
    private final long start = System.nanoTime();

    public String durationString() {
        return (System.nanoTime() - start) / 1000000 + "ms";
    }
}
