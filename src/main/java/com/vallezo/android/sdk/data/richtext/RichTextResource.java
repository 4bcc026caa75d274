/*
 * Pairs a rich text file path with its in-memory content and routes reading and writing through a
 * loader. save refuses null or empty content, removes the old file, then lets the V2 loader write
 * the text.
 */
package com.vallezo.android.sdk.data.richtext;

import com.vallezo.android.sdk.data.richtext.v2.RichTextResourceLoaderV2;
import com.vallezo.android.sdk.utils.FileUtils;
import com.vallezo.android.sdk.utils.StringUtils;

import java.io.IOException;

public class RichTextResource {
    private final String filePath;
    /**
     * Null until parse or setContent fills it; parse keeps the old value when the file is missing.
     */
    private String content;

    public RichTextResource(String filePath) {
        this.filePath = filePath;
    }

    private RichTextResourceLoader getLoader() {
        return new RichTextResourceLoaderV2();
    }

    public String getContent() {
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public RichTextResource parse() throws IOException {
        getLoader().parse(this);
        return this;
    }

    public boolean save() throws IOException {
        if (StringUtils.isNullOrEmpty(content)) {
            return false;
        }
        // delete the existing file before writing
        FileUtils.deleteFile(filePath);
        return getLoader().save(this);
    }

    public RichTextResource setContent(String content) {
        this.content = content;
        return this;
    }
}
