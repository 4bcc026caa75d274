/*
 * Saves a picked color as the pen or marker preference, depending on kind. It then switches the
 * activity to the target tool and closes the dialog held in dialogRef.
 */
package app.editor

import android.app.Dialog
import io.github.ixlevel.ui.MainActivity
import kotlin.jvm.internal.Ref
import widgets.ToolType

internal class ColorPickCallback(val activity: MainActivity, val target: ToolType, val dialogRef: Ref.ObjectRef<Any?>, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // Kind 0 writes "pen_color". Every other kind, including negative ones, writes
        // "marker_color".
        when (kind) {
            0 -> {
                // The value must be an Int, or the cast throws before anything is saved.
                // dialogRef.element must already hold a Dialog.
                activity.prefs.sp.edit().putInt("pen_color", value as Int).apply()
                activity.setTool(target)
                (dialogRef.element as Dialog).dismiss()
            }
            else -> {
                activity.prefs.sp.edit().putInt("marker_color", value as Int).apply()
                activity.setTool(target)
                (dialogRef.element as Dialog).dismiss()
            }
        }
        return Unit
    }
}
