/*
 * Turns off decor fitting so content can extend under the system bars; this Window call needs API
 * 30 or later.
 */
package app.editor;

import android.view.Window;

public abstract class WindowUtils {
    public static void disableDecorFit(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
