/*
 * Builds a context menu for a long-pressed file browser entry and passes the chosen item id,
 * together with that entry, to ItemMenuListener.
 */
package app.editor

import android.view.View
import android.widget.AdapterView
import android.widget.PopupMenu

class PageItemLongClickListener(val controller: FileBrowserView) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>?, v: View, pos: Int, id: Long): Boolean {
        val it = controller.items[pos]
        val m = PopupMenu(controller.ui.activity, v)
        // Ids 10 to 13 appear only for pages, and 12 only when the page is indented. Id 2 appears
        // only for other entries, while 1 and 3 to 5 appear for all.
        m.menu.apply {
            add(0, 1, 0, "Umbenennen…")
            if (it is PageItem) {
                add(0, 10, 0, "Neue Seite dahinter")
                add(0, 11, 0, "Als Unterseite einrücken")
                if (it.page.depth > 0) add(0, 12, 0, "Ausrücken")
                add(0, 13, 0, "In anderes Kapitel verschieben…")
            } else add(0, 2, 0, "Farbe…")
            add(0, 3, 0, "Nach oben"); add(0, 4, 0, "Nach unten"); add(0, 5, 0, "In den Papierkorb")
        }
        // Returning true consumes the long press.
        m.setOnMenuItemClickListener(ItemMenuListener(controller, it)); m.show(); return true
    }
}
