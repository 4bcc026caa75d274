/*
 * Kind 0 dismisses the SearchDialog on click; other kinds clear its search box.
 */
package app.editor

import android.view.View

class DialogActionHandler(private val owner: SearchDialog
    ,
    private val kind: Int
) : (View) -> Unit {
    override operator fun invoke(v: View) {
        if (kind == 0) owner.dialog.dismiss()
        else owner.searchBox.setText("")
    }
}
