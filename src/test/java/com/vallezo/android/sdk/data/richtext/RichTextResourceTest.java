/*
 * Saves text through RichTextResource and the version-one loader in a temporary folder, then loads
 * it back. The first test shows that a shorter save fully replaces a longer one. The second checks
 * the byte layout of a v1 file.
 */
package com.vallezo.android.sdk.data.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallezo.android.sdk.data.richtext.v1.RichTextResourceLoaderV1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RichTextResourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedTextLoadsBack() throws Exception {
        String path = new File(folder.getRoot(), "note.txt").getPath();
        assertTrue(new RichTextResource(path).setContent("long text é").save());
        // Saving "short" over the longer text must leave no leftover tail, because the parse
        // returns exactly "short".
        assertTrue(new RichTextResource(path).setContent("short").save());
        assertEquals("short", new RichTextResource(path).parse().getContent());
        // empty content is not saved and a missing file leaves the content as it is
        assertFalse(new RichTextResource(path).setContent("").save());
        assertNull(new RichTextResource(path + ".none").parse().getContent());
    }

    @Test
    public void v1FileHasHeaderThenText() throws Exception {
        File file = new File(folder.getRoot(), "note.v1");
        RichTextResourceLoaderV1 loader = new RichTextResourceLoaderV1();
        assertTrue(loader.save(new RichTextResource(file.getPath()).setContent("héllo")));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A 4-byte header comes first, then UTF-8 text. "héllo" takes 6 bytes because é needs two,
        // and the fourth header byte is 1.
        assertEquals(4 + 6, bytes.length);
        assertEquals(1, bytes[3]);
        RichTextResource read = new RichTextResource(file.getPath());
        // parse fills the given resource in place, so a fresh resource shows what the loader
        // saved.
        new RichTextResourceLoaderV1().parse(read);
        assertEquals("héllo", read.getContent());
    }
}
