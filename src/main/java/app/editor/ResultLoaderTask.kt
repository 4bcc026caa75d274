package app.editor

import adapter.SearchResults
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.BaseAdapter
import app.text.FileNames
import app.text.Strings
import java.io.File

/**
 * Runnable with two jobs selected by [mode]: 0 decodes a downsampled bitmap from a file and
 * posts it to a callback, 1 turns search results into rows of the search dialog's list.
 * [token] is the minimum width for mode 0 and the request id for mode 1.
 */
class ResultLoaderTask : Runnable {
    val mode: Int
    val owner: Any
    val token: Int
    val payload: Any
    val text: String

    constructor(dialog: SearchDialog, requestId: Int, results: SearchResults, query: String) {
        mode = 1
        owner = dialog
        token = requestId
        payload = results
        text = query
    }

    /**
     * Here token is the minimum thumbnail width and text is the key handed back with the bitmap.
     */
    constructor(file: File, minWidth: Int, key: String, callback: ThumbnailCallback) {
        mode = 0
        owner = file
        token = minWidth
        text = key
        payload = callback
    }

    override fun run() {
        when (mode) {
            0 -> {
                val file = owner as File
                val bitmap: Bitmap? = try {
                    val options = BitmapFactory.Options()
                    var sampleSize = 1
                    // The first decode reads only the dimensions into options, without allocating
                    // pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(file.path, options)
                    // Halve the decoded size while the result stays at least [token] pixels wide.
                    while (options.outWidth / (sampleSize * 2) >= token) {
                        sampleSize *= 2
                    }
                    val decodeOptions = BitmapFactory.Options()
                    decodeOptions.inSampleSize = sampleSize
                    BitmapFactory.decodeFile(file.path, decodeOptions)
                } catch (e: Throwable) {
                    null
                }
                val handler = SharedResources.mainHandler
                val callback = payload as ThumbnailCallback
                // Delivery is posted to the main handler, so the callback runs there and is called
                // on success and failure alike.
                handler.post(MainTask(bitmap, text, callback, 1))
            }
            else -> {
                val d = owner as SearchDialog
                // Ignore results of a search that has been superseded.
                if (d.requestId.get() != token) return
                val items = ArrayList<ListRow>()
                val e = payload as SearchResults
                val pages = e.pages
                val lines = e.lines
                val normalizedQuery = Strings.normalize(text).toString()
                // Adds a notice row with the normalized query when no page title matches it,
                // including when there are no pages at all.
                if ((pages.isEmpty()) || pages.none { FileNames.matches(it.page.title, normalizedQuery) }) {
                    items.add(TitledNotice(Strings.normalize(text).toString()))
                }
                // Each section header is added only when that section has rows.
                if (pages.isNotEmpty()) items.add(TextSegment("Seiten"))
                pages.forEach { item -> items.add(PageLocationTarget(item.page, item.book + " \u203a " + item.chapter)) }
                if (lines.isNotEmpty()) items.add(TextSegment("Fundstellen"))
                lines.forEach { item -> items.add(PageHeaderTarget(item)) }
                // When both lists are empty, the notice row comes first, followed by this row.
                if (pages.isEmpty() && lines.isEmpty()) items.add(TextSegment("Nichts gefunden"))
                d.items = items
                (d.resultList.adapter as BaseAdapter).notifyDataSetChanged()
            }
        }
    }
}
