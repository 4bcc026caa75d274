/*
 * A RelativeSizeSpan that also implements SpanTag; proportion multiplies the text size, so 1.5
 * gives 150%.
 */
package app.editor;

import android.text.style.RelativeSizeSpan;

public final class ScaleTextSpan extends RelativeSizeSpan implements SpanTag {
    public ScaleTextSpan(float proportion) {
        super(proportion);
    }
}
