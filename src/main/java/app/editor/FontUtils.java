/*
 * Gives a non-italic weight-750 variant of a typeface and turns off fallback line spacing on an
 * InkNoteView.
 */
package app.editor;

import android.graphics.Typeface;

public abstract class FontUtils {
    public static Typeface toBoldTypeface(Typeface typeface) {
        return Typeface.create(typeface, 750, false);
    }

    public static void disableFallbackLineSpacing(InkNoteView view) {
        view.setFallbackLineSpacing(false);
    }
}
