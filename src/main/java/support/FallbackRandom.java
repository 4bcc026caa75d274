package support;

import java.util.Random;

/**
 * A random number generator of one thread's own.
 */
public final class FallbackRandom extends Random {
}
