/*
 * Treats the whole file as the content, with no header, and hands reading to FileUtils and writing
 * to a disk-synced save.
 */
package com.vallezo.android.sdk.data.richtext.v2;

import com.vallezo.android.sdk.data.richtext.RichTextResource;
import com.vallezo.android.sdk.data.richtext.RichTextResourceLoader;
import com.vallezo.android.sdk.extension.Files;
import com.vallezo.android.sdk.utils.Debug;
import com.vallezo.android.sdk.utils.FileUtils;

import java.io.File;

/**
 * Reads and writes the resource content as the whole file text.
 */
public class RichTextResourceLoaderV2 implements RichTextResourceLoader {

    @Override
    public void parse(RichTextResource target) {
        if (!FileUtils.fileExist(target.getFilePath())) {
            // A missing file is only logged and leaves the resource's current content untouched.
            Debug.e(getClass(), "rich text resource file not exist: " + target.getFilePath());
            return;
        }
        target.setContent(FileUtils.readContentFromFile(target.getFilePath()));
    }

    @Override
    public boolean save(RichTextResource target) {
        // Returns the helper's success flag unchanged, which RichTextResource.save passes on to
        // its caller.
        return Files.INSTANCE.saveContentWithDiskSync(target.getContent(), new File(target.getFilePath()));
    }
}
