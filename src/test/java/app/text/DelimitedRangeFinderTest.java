package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.List;

import kotlin.Pair;

public class DelimitedRangeFinderTest {

    @Test
    public void findsTheNextDelimiterAsStartAndLength() {
        DelimitedRangeFinder chars = new DelimitedRangeFinder(new char[]{',', ';'}, true, 0);
        assertEquals(new Pair<>(3, 1), chars.invoke("a;b,c", 2));
        assertNull(chars.invoke("a;b,c", 4));

        assertEquals(new Pair<>(4, 2), new DelimitedRangeFinder(List.of("--"), false, 1).invoke("a--b--c", 2));
        assertNull(new DelimitedRangeFinder(List.of("X"), false, 1).invoke("axb", 0));
        // ignoring case, the first listed delimiter that matches at a position wins over a longer one
        assertEquals(new Pair<>(1, 1), new DelimitedRangeFinder(List.of("x", "XY"), true, 1).invoke(new StringBuilder("aXYb"), -3));
        // an empty delimiter still matches at the very end
        assertEquals(new Pair<>(2, 0), new DelimitedRangeFinder(List.of("z", ""), false, 1).invoke("ab", 2));
    }
}
