/*
 * An UnderlineSpan that also implements SpanTag, adding no behaviour of its own.
 */
package app.editor;

import android.text.style.UnderlineSpan;

public final class UnderlineTextSpan extends UnderlineSpan implements SpanTag {
    public UnderlineTextSpan() {
    }
}
