/*
 * Checks that XorShiftRandom, given by hand the start state of Kotlin's Random(seed), returns the
 * same ints, bounded ints, bits and floats as Kotlin does. It also checks that the shared
 * AbstractRandom.SERIALIZED keeps its results in range.
 */
package random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

import kotlin.random.RandomKt;

@RunWith(RobolectricTestRunner.class)
public class RandomTest {

    /** The state Kotlin's Random(seed) starts from, with its first 64 numbers skipped. */
    private static XorShiftRandom seeded(int seed) {
        XorShiftRandom random = new XorShiftRandom();
        random.s0 = seed;
        // For seed 42 this gives s0 = 42, s1 = 0 (seed >> 31 is 0 for any non-negative seed and -1
        // for a negative one), w = ~42 = -43, and counter = 42 << 10 = 43008.
        random.s1 = seed >> 31;
        random.w = ~seed;
        random.counter = (seed << 10) ^ ((seed >> 31) >>> 4);
        for (int i = 0; i < 64; i++) {
            random.nextInt2();
        }
        return random;
    }

    @Test
    public void xorShiftFollowsTheKotlinSequence() {
        XorShiftRandom random = seeded(42);
        kotlin.random.Random kotlin = RandomKt.Random(42);
        for (int i = 0; i < 5; i++) {
            assertEquals(kotlin.nextInt(), random.nextInt2());
            assertEquals(kotlin.nextInt(8), random.nextIntBounded(8));
            assertEquals(kotlin.nextInt(10), random.nextIntBounded(10));
            assertEquals(kotlin.nextBits(5), random.nextBits(5));
            assertEquals(kotlin.nextFloat(), random.nextFloat2(), 0f);
        }
        // A bound of 0 must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> random.nextIntBounded(0));
    }

    @Test
    public void sharedRandomForwardsToThePlatformOne() {
        for (int i = 0; i < 20; i++) {
            int n = AbstractRandom.SERIALIZED.nextIntBounded(3);
            assertTrue(n >= 0 && n < 3);
            float f = AbstractRandom.SERIALIZED.nextFloat2();
            assertTrue(f >= 0f && f < 1f);
            // Asking for zero bits leaves 0 as the only possible result.
            assertEquals(0, AbstractRandom.SERIALIZED.nextBits(0));
        }
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", ((DateFormat) new RandomHolder(1).get()).format(new Date(0)));
    }
}
