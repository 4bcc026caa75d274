/*
 * One Function whose mode, fixed at construction, selects the conversion applied to each input. It
 * covers listing a directory, unmodifiable and synchronized views of collections and maps,
 * single-element collections built from the first element, copies into EnumSet or atomic arrays,
 * and parsing strings into an address, a date format or a charset.
 */
package app.functional;

import com.alibaba.fastjson2.JSONException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Function;

public final class CollectionFunction implements Function {
    public final int mode;

    public CollectionFunction(int conversionMode) {
        this.mode = conversionMode;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        // Several modes give the same result: 1 and 5, 6 with 11 and 16, 7 and 12, 3 and 14, 13
        // and 20, 15 and 21, and 17 and 18.
        switch (this.mode) {
            case 0:
                // listFiles returns null when the File is not a directory or cannot be read, so
                // the caller gets null instead of an exception.
                return ((File) input).listFiles();
            case 1:
                return Collections.unmodifiableCollection((Collection) input);
            case 2:
                // Modes 2, 3 and 14 keep only element 0 and throw IndexOutOfBoundsException on an
                // empty list. The iterator-based modes throw NoSuchElementException on empty
                // input.
                return Collections.singleton(((List) input).get(0));
            case 3:
                return Collections.singletonList(((List) input).get(0));
            case 4:
                // toArray builds a new array, so this fixed-size list does not follow later
                // changes to the input.
                return Arrays.asList(((List) input).toArray());
            case 5:
                return Collections.unmodifiableCollection((Collection) input);
            case 6:
                return Collections.unmodifiableList((List) input);
            case 7:
                return Collections.unmodifiableSet((Set) input);
            case 8:
                return Collections.synchronizedList((List) input);
            case 9:
                return Collections.synchronizedCollection((Collection) input);
            case 10:
                return Collections.synchronizedSet((Set) input);
            case 11:
                return Collections.unmodifiableList((List) input);
            case 12:
                return Collections.unmodifiableSet((Set) input);
            case 13:
                return Collections.singleton(((Collection) input).iterator().next());
            case 14:
                return Collections.singletonList(((List) input).get(0));
            case 15:
                return Collections.singletonList(((Collection) input).iterator().next());
            case 16:
                return Collections.unmodifiableList((List) input);
            case 17:
                // EnumSet.copyOf throws IllegalArgumentException for an empty collection that is
                // not already an EnumSet, since it cannot tell the enum type.
                return EnumSet.copyOf((Collection) input);
            case 18:
                return EnumSet.copyOf((Collection) input);
            case 19:
                return Collections.synchronizedSortedSet((SortedSet) input);
            case 20:
                return Collections.singleton(((Collection) input).iterator().next());
            case 21:
                return Collections.singletonList(((Collection) input).iterator().next());
            case 22:
                return Collections.synchronizedMap((Map) input);
            case 23:
                return Collections.synchronizedSortedMap((SortedMap) input);
            case 24:
                return Collections.unmodifiableMap((Map) input);
            case 25:
                // The atomic arrays copy the given primitive array, so later writes to that array
                // are not seen.
                return new AtomicIntegerArray((int[]) input);
            case 26:
                return new AtomicLongArray((long[]) input);
            case 27:
                try {
                    // getByName may do a name lookup. A failure is rethrown as fastjson2's
                    // unchecked JSONException, with the lookup error as its cause.
                    return InetAddress.getByName((String) input);
                } catch (UnknownHostException e) {
                    throw new JSONException("create address error", e);
                }
            case 28:
                // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
                return new SimpleDateFormat((String) input);
            default:
                // The default serves mode 29 and any other value; an unknown charset name throws.
                return Charset.forName((String) input);
        }
    }
}
