/*
 * Passes its fixed color to the callback on click, then closes the dialog that dialogRef must
 * already hold.
 */
package app.editor

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class ColorSwatchClickListener(
    val callback: (Int) -> Any?,
    val color: Int,
    val dialogRef: Ref.ObjectRef<Any?>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback.invoke(color)
        (dialogRef.element as Dialog).dismiss()
    }
}
