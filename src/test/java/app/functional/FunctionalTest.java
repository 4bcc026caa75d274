/*
 * Checks small function objects whose behaviour is picked by the integer given to their
 * constructor. CollectionFunction wraps or converts its input. FileConsumer deletes files and
 * FilePredicate tests values, and both choose what they do by code in the same way. The
 * TemporaryFolder rule gives each test a fresh directory for the files it creates.
 */
package app.functional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vallezo.android.sdk.data.note.TouchPoint;

import org.apache.commons.io.file.StandardDeleteOption;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FunctionalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void collectionFunctionsWrapOrConvertTheirInput() throws Exception {
        File a = folder.newFile("a");
        // Code 0 lists a directory. The root holds only "a", so the array has exactly that file,
        // while the plain file "a" yields null on the next line.
        assertArrayEquals(new File[]{a}, (File[]) new CollectionFunction(0).apply(folder.getRoot()));
        assertNull(new CollectionFunction(0).apply(a));

        List<String> list = new ArrayList<>(List.of("x", "y"));
        // Code 1 returns a live read-only view rather than a copy. Adding "z" to the backing list
        // afterwards raises the view's size to 3, and adding through the view throws.
        Collection<String> view = (Collection<String>) new CollectionFunction(1).apply(list);
        list.add("z");
        assertEquals(3, view.size());
        assertThrows(UnsupportedOperationException.class, () -> view.add("w"));
        // At this point the list is x, y, z, and code 3 keeps only the first element. Code 17
        // gathers enum constants into an EnumSet, and code 99 turns a charset name into its
        // Charset.
        assertEquals(List.of("x"), new CollectionFunction(3).apply(list));
        assertEquals(EnumSet.of(TimeUnit.SECONDS), new CollectionFunction(17).apply(List.of(TimeUnit.SECONDS)));
        assertEquals(StandardCharsets.UTF_8, new CollectionFunction(99).apply("UTF-8"));
    }

    @Test
    public void fileConsumersAndPredicates() throws Exception {
        File wav = folder.newFile("take.WAV");
        File txt = folder.newFile("take.txt");
        // Code 0 takes an array and deletes take.WAV but leaves take.txt, so the upper-case
        // extension still counts. Code 1 takes a single file and deletes it.
        new FileConsumer(0).accept(new File[]{wav, txt});
        assertFalse(wav.exists());
        assertTrue(txt.exists());
        new FileConsumer(1).accept(txt);
        assertFalse(txt.exists());

        TouchPoint point = new TouchPoint(1f, 2f);
        // FilePredicate code 1 is false for a new TouchPoint and turns true once its pressure is
        // set to 0.5.
        assertFalse(new FilePredicate(1).test(point));
        point.pressure = 0.5f;
        assertTrue(new FilePredicate(1).test(point));
        assertTrue(new FilePredicate(2).test(StandardDeleteOption.OVERRIDE_READ_ONLY));
        // Code 3 answers false for a null argument instead of throwing.
        assertFalse(new FilePredicate(3).test(null));
    }
}
