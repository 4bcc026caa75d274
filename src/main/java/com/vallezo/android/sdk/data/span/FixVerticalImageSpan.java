/*
 * Image span that can skip ImageSpan's vertical alignment: with fixVertical set and a drawable
 * present, it shifts the canvas only horizontally and draws the drawable at its own bounds;
 * otherwise it falls back to ImageSpan's drawing.
 */
package com.vallezo.android.sdk.data.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span that, when fixVertical is set, draws the drawable at the x offset
 * without any vertical adjustment.
 */
public class FixVerticalImageSpan extends ImageSpan {

    private boolean fixVertical;

    public FixVerticalImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                       Paint paint) {
        Drawable b = getDrawable();

        if (fixVertical && b != null) {
            // save and restore keep the translation from affecting text drawn after this span.
            canvas.save();
            canvas.translate(x, 0);
            b.draw(canvas);
            canvas.restore();
            return;
        }

        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    public FixVerticalImageSpan setFixVertical(boolean fixVertical) {
        this.fixVertical = fixVertical;
        return this;
    }
}
