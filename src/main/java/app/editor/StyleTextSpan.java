/*
 * A StyleSpan that also implements SpanTag; style is a Typeface style constant such as BOLD.
 */
package app.editor;

import android.text.style.StyleSpan;

public final class StyleTextSpan extends StyleSpan implements SpanTag {
    public StyleTextSpan(int style) {
        super(style);
    }
}
