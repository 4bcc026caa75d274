/*
 * A StrikethroughSpan that also implements SpanTag, adding no behaviour of its own.
 */
package app.editor;

import android.text.style.StrikethroughSpan;

public final class StrikeTextSpan extends StrikethroughSpan implements SpanTag {
    public StrikeTextSpan() {
    }
}
