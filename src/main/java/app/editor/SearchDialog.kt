/*
 * Builds a full-screen page-search dialog with a bar holding a back button, a search field and a
 * clear button above a results list. Each search call takes a new request id. A blank query
 * synchronously fills items with a heading and the recent pages, while any other query queues a
 * SearchTask on one shared background thread. Tapping a row dismisses the dialog and reports a
 * page, a page with a line, or a title for a new page through the two callbacks.
 */
package app.editor

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import app.notes.PageEntry
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class SearchDialog(
    val ui: DialogHelper,
    val root: File,
    val recent: List<PageEntry>,
    initial: String,
    val onPick: (PageEntry, Int?) -> Unit,
    val onNewPage: (String) -> Unit
) {
    var pendingSearch: TaskRunnable? = null
    /**
     * The theme follows the palette so the full-screen dialog matches light or dark mode.
     */
    val dialog = Dialog(
        ui.activity,
        if (ui.palette.dark) android.R.style.Theme_Material_NoActionBar
        else android.R.style.Theme_Material_Light_NoActionBar
    )
    val searchBox = EditText(ui.activity)
    val resultList = ListView(ui.activity)
    var items: List<ListRow> = emptyList()
    /**
     * Incremented on every search, so each call holds a larger id than all earlier ones.
     */
    val requestId = AtomicInteger()
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    init {
        val content = LinearLayout(ui.activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ui.palette.bgColor)
        }
        val bar = LinearLayout(ui.activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(ui.palette.surfaceColor)
        }
        bar.addView(ui.createIconButton("back", "Schließen") { dialog.dismiss() })
        searchBox.hint = "Suchen – alle Wörter, Umlaute egal"
        searchBox.setText(initial)
        searchBox.setSingleLine()
        searchBox.setTextColor(ui.palette.textColor)
        searchBox.setHintTextColor(ui.palette.textMutedColor)
        searchBox.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchBox.background = null
        searchBox.textSize = 17f
        bar.addView(searchBox, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(ui.createIconButton("close", "Leeren") { searchBox.setText("") })
        content.addView(bar)
        content.addView(ui.createDivider(false))
        resultList.divider = null
        resultList.overScrollMode = View.OVER_SCROLL_NEVER
        resultList.adapter = ContentAdapter(1, this)
        resultList.setOnItemClickListener { _, _, position, _ -> openItem(position) }
        // Width -1 is MATCH_PARENT; height 0 with weight 1 lets the list fill the space below the
        // bar.
        content.addView(resultList, LinearLayout.LayoutParams(-1, 0, 1f))
        dialog.setContentView(content)
        content.fitsSystemWindows = true

        searchBox.addTextChangedListener(DebouncedTextWatcher(this))
        searchBox.setOnEditorActionListener(EditorActionListener(this))
        // Runs once at open, so the initial text is searched, or the recent pages are listed if it
        // is blank.
        search(searchBox.text.toString())
    }

    fun search(query: String) {
        // The id is taken before the blank check, so clearing the field also supersedes any task
        // already queued.
        val id = requestId.incrementAndGet()
        if (query.isBlank()) {
            // Without a query the recently opened pages are listed.
            items = listOf(TextSegment("Zuletzt geöffnet")) + recent.map {
                // A page whose directory is "Mathe" inside "Uni" is labelled "Uni › Mathe".
                PageLocationTarget(it, it.grandparentFile.name + " › " + it.directory.name)
            }
            (resultList.adapter as BaseAdapter).notifyDataSetChanged()
            return
        }
        val r = SearchTask(this, query, id)
        executor.execute(r)
    }

    fun openItem(index: Int) {
        // Headings are TextSegment rows and ignore taps, keeping the dialog open.
        when (val item = items[index]) {
            is PageLocationTarget -> {
                dialog.dismiss()
                onPick(item.page, null)
            }
            is PageHeaderTarget -> {
                dialog.dismiss()
                onPick(item.hit.page, item.hit.line)
            }
            is TitledNotice -> {
                dialog.dismiss()
                onNewPage(item.title)
            }
            is TextSegment -> Unit
        }
    }

    companion object {
        /**
         * A single thread shared by every dialog runs searches one at a time, in submission order.
         */
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
