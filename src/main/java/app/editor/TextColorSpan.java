/*
 * A ForegroundColorSpan that also implements SpanTag; color is the ARGB text color.
 */
package app.editor;

import android.text.style.ForegroundColorSpan;

public final class TextColorSpan extends ForegroundColorSpan implements SpanTag {
    public TextColorSpan(int color) {
        super(color);
    }
}
