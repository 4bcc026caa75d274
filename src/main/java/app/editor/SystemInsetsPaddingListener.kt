/*
 * Sets a view's padding from the window insets so its content stays clear of system bars, display
 * cutouts and, on Android 11 and later, the on-screen keyboard.
 */
package app.editor

import android.os.Build
import android.view.View
import android.view.WindowInsets

/**
 * Polstert die Ansicht um Systemleisten, Displayausschnitt und, unten,
 * die Bildschirmtastatur.
 */
class SystemInsetsPaddingListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            val l: Int
            val t: Int
            val r: Int
            val b: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val sys = insets.getInsets(WindowInsets.Type.systemBars() or
                    WindowInsets.Type.displayCutout())
                val ime = insets.getInsets(WindowInsets.Type.ime())
                l = sys.left; t = sys.top; r = sys.right
                // The bottom takes the larger of bar and keyboard inset, e.g. a 48 px navigation
                // bar and an 800 px keyboard give 800.
                b = maxOf(sys.bottom, ime.bottom)
            } else {
                // Older versions read the combined system window insets instead.
                @Suppress("DEPRECATION")
                l = insets.systemWindowInsetLeft; t = insets.systemWindowInsetTop
                @Suppress("DEPRECATION")
                r = insets.systemWindowInsetRight
                @Suppress("DEPRECATION")
                b = insets.systemWindowInsetBottom
            }
            v.setPadding(l, t, r, b)
            return insets   // Die Kinder werden weiter bedient
        }
}
