/*
 * Base for the random sources. Subclasses supply raw bits and full ints. This class derives floats
 * and bounded ints from them, and at load time it chooses one shared implementation by Android API
 * level.
 */
package random;

import android.os.Build;

import randomimpl.SystemRandom;

public abstract class AbstractRandom {
    public static final SerializedRandom SERIALIZED;
    public static final RandomBridge IMPL;

    public abstract int nextBits(int bitCount);

    public abstract int nextInt2();

    public float nextFloat2() {
        // 24 random bits divided by 2^24 give a value in [0, 1) in steps of 2^-24, so bits 8388608
        // yield 0.5.
        return ((float) nextBits(24)) / 1.6777216E7f;
    }

    public int nextIntBounded(int limit) {
        // The range [0, limit) must hold at least one value, so zero and negative limits throw.
        if (limit <= 0) {
            throw new IllegalArgumentException("Random range is empty: [0, " + limit + ").");
        }
        if (limit <= 0 && limit != Integer.MIN_VALUE) {
            int value;
            do {
                value = nextInt2();
            } while (value < 0 || value >= limit);
            return value;
        }
        int rnd;
        // A power of two equals its own lowest set bit, so limit 8 gives -8 & 8 = 8 and returns
        // nextBits(3), which is 0 to 7 with no bias.
        if (((-limit) & limit) == limit) {
            return nextBits(31 - Integer.numberOfLeadingZeros(limit));
        }
        // The shift keeps 31 non-negative bits. The loop rejects any rnd whose block of limit
        // values would pass Integer.MAX_VALUE, because the sum then overflows to a negative
        // number. Only complete blocks remain, so rnd % limit is uniform.
        do {
            rnd = nextInt2() >>> 1;
        } while (((rnd - (rnd % limit)) + (limit - 1)) < 0);
        return rnd % limit;
    }

    static {
        SERIALIZED = new SerializedRandom();
        Integer num = Build.VERSION.SDK_INT;
        // Android API 34 and above use SystemRandom, and older levels use PlatformRandom. SDK_INT
        // is a primitive boxed here, so the null test never matches.
        IMPL = num == null || num.intValue() >= 34 ? new SystemRandom() : new PlatformRandom();
    }
}
