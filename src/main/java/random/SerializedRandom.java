package random;

import java.io.Serializable;

/**
 * Every call is forwarded to the shared IMPL, and this class keeps no state of its own.
 */
public final class SerializedRandom extends AbstractRandom implements Serializable {

    @Override
    public final int nextBits(int bitCount) {
        return IMPL.nextBits(bitCount);
    }

    @Override
    public final int nextInt2() {
        return IMPL.nextInt2();
    }

    @Override
    public final float nextFloat2() {
        return IMPL.nextFloat2();
    }

    @Override
    public final int nextIntBounded(int limit) {
        return IMPL.nextIntBounded(limit);
    }
}
