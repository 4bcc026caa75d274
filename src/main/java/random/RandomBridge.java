/*
 * Adapts a java.util.Random to AbstractRandom, so each method draws from whatever instance
 * random() returns at the time of the call.
 */
package random;

import java.util.Random;

public abstract class RandomBridge extends AbstractRandom {

    @Override
    public final float nextFloat2() {
        return random().nextFloat();
    }

    @Override
    public final int nextInt2() {
        return random().nextInt();
    }

    @Override
    public final int nextBits(int bitCount) {
        // (-bitCount) >> 31 is all ones for bitCount 1 to 32 and zero for 0. nextBits(0) therefore
        // returns 0, not the full int that a Java shift by 32 would leave.
        return (-bitCount) >> 31 & (random().nextInt() >>> (32 - bitCount));
    }

    public abstract Random random();
}
