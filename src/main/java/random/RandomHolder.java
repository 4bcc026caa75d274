/*
 * Supplies one value per thread, chosen by n: a Random for 0, a strict US-locale GMT date
 * formatter for 1, and a FallbackRandom for any other value. SimpleDateFormat is not thread-safe,
 * so a value per thread avoids sharing one.
 */
package random;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import support.FallbackRandom;

public final class RandomHolder extends ThreadLocal {
    // Selects which per-thread value is created.
    public final int n;

    public RandomHolder(int kind) {
        this.n = kind;
    }

    @Override

    public final Object initialValue() {
        switch (this.n) {
            case 0:
                return new Random();
            case 1:
                DateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields, such as day 32, rather than
                // rolling them into the next month.
                simpleDateFormat.setLenient(false);
                // The pattern prints 'GMT' as a literal, so the formatter's zone must also be GMT
                // for the text to be correct.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return simpleDateFormat;
            default:
                return new FallbackRandom();
        }
    }
}
