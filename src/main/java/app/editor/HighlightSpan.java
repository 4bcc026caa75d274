/*
 * A BackgroundColorSpan that also implements SpanTag; the int is the ARGB background color.
 */
package app.editor;

import android.text.style.BackgroundColorSpan;

public final class HighlightSpan extends BackgroundColorSpan implements SpanTag {
    public HighlightSpan(int i) {
        super(i);
    }
}
