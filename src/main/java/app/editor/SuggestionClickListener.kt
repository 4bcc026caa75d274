/*
 * Handles a tap in a folder list: the file paired with the tapped row becomes the selection.
 * FileUtils2 then redraws the list and title from the same shared references.
 */
package app.editor

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import java.io.File
import kotlin.jvm.internal.Ref

class SuggestionClickListener(
    private val ui: DialogHelper,
    private val list: ListView,
    private val title: TextView,
    private val files: List<File>,
    private val selected: Ref.ObjectRef<File>,
    private val holder: Ref.ObjectRef<List<Pair<String, File>>>
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, p: Int, id: Long) {
        // p indexes holder's current pairs, which must be the rows the list is showing.
        selected.element = holder.element[p].second
        FileUtils2.refreshFolderList(ui, list, title, files, selected, holder)
    }
}
