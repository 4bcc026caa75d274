package random;

import java.util.Random;

/**
 * Random numbers from a java.util.Random that each thread holds for itself.
 */
public final class PlatformRandom extends RandomBridge {
    private final RandomHolder implStorage = new RandomHolder(0);

    @Override
    public Random random() {
        return (Random) implStorage.get();
    }
}
