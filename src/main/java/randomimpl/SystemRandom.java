package randomimpl;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomBridge;

/**
 * Random numbers from the calling thread's ThreadLocalRandom.
 */
public final class SystemRandom extends RandomBridge {

    @Override
    public Random random() {
        return ThreadLocalRandom.current();
    }
}
