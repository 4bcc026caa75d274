/*
 * Checks how content paths resolve between the app's files folder and a per-user template folder,
 * and which paths count as local KSync book paths. A pdf prefers templateRes/<user>/<relative>
 * once that file exists and falls back to the files folder before then. A png stays in the files
 * folder.
 */
package com.vallezo.android.sdk.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ContentPathsTest {

    private final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void contentPathsByType() throws Exception {
        ContentPaths paths = ContentPaths.INSTANCE;
        File inFiles = new File(filesDir, "a/b.pdf");
        // no template file yet: a pdf falls back to the files dir
        assertEquals(inFiles.getPath(), paths.contentAbsolutePath("u1", "pdf", "a/b.pdf"));
        File template = new File(filesDir, "templateRes/u1/a/b.pdf");
        // The template must exist on disk for the lookup to choose it.
        assertTrue(template.getParentFile().mkdirs() && template.createNewFile());
        assertEquals(template.getPath(), paths.contentAbsolutePath("u1", "pdf", "a/b.pdf"));
        assertEquals(inFiles.getPath(), paths.contentAbsolutePath("u1", "png", "a/b.pdf"));

        assertEquals("a/b.pdf", paths.contentRelativePath("u1", "pdf", template.getPath()));
        // Relative paths strip the template or files folder prefix back to a/b.pdf.
        assertEquals("a/b.pdf", paths.contentRelativePath("u1", "png", inFiles.getPath()));
        try {
            // A template path under u1, asked for as u2, throws IOException.
            paths.contentRelativePath("u2", "pdf", template.getPath());
            throw new AssertionError("a path of another user");
        } catch (IOException expected) {
        }
    }

    @Test
    public void localKSyncBookPath() {
        String root = KSyncFilePaths.INSTANCE.getKSyncFilesPath();
        // Only a book folder's reader subfolder right under the KSync root counts.
        assertTrue(KReaderPathCommonUtils.isLocalKSyncBookPath(root + "/book1/reader/a.pdf"));
        assertFalse(KReaderPathCommonUtils.isLocalKSyncBookPath(root + "/book1/notes/a.pdf"));
        // An x right after the root names another folder, so it does not match.
        assertFalse(KReaderPathCommonUtils.isLocalKSyncBookPath(root + "x/book1/reader/a.pdf"));
        // An empty path is not a book path.
        assertFalse(KReaderPathCommonUtils.isLocalKSyncBookPath(""));
    }
}
