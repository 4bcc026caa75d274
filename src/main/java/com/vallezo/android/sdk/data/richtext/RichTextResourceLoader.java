/*
 * Format contract: parse fills a resource's content from its file; save writes it back.
 */
package com.vallezo.android.sdk.data.richtext;

import java.io.IOException;

public interface RichTextResourceLoader {
    void parse(RichTextResource target) throws IOException;

    boolean save(final RichTextResource target) throws IOException;
}
