/*
 * Background and main-thread work units dispatched by kind, with untyped arguments cast per
 * branch. Image loading has two steps: kind 0 reads only a file's bounds and posts a PostTask, and
 * kind 1 caches a decoded bitmap. Kind 2 restores scrolling after a page opens. Backlink lookup
 * spans two runs: kind 3 searches off the main thread and posts kind 4, which builds the dialog.
 * The remaining kind feeds pen samples through the editor's per-point action.
 */
package app.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.inputmethod.InputMethodManager
import app.notes.Backlink
import app.notes.NoteUtils
import app.notes.PageEntry
import io.github.ixlevel.ui.MainActivity
import java.io.File
import widgets.ToolType

class MainTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // read the image bounds and post the size to the main thread
                val f = first as File
                val callback = third as ThumbnailCallback
                val key = second as String
                // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels;
                // a failed read leaves them non-positive, so each is clamped to at least 1, e.g.
                // -1 by -1 becomes 1 by 1.
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(f.path, opts)
                val size = ImageSize(
                    if (opts.outWidth < 1) 1 else opts.outWidth,
                    if (opts.outHeight < 1) 1 else opts.outHeight
                )
                // The options travel along unclamped so PostTask can tell a failed read from a
                // real size.
                SharedResources.mainHandler.post(PostTask(key, size, opts, callback, 0))
            }

            1 -> { // store the decoded bitmap and notify
                val key = second as String
                // The pending marker is cleared even for a null bitmap; only a non-null bitmap is
                // cached and reported to the callback.
                SharedResources.pendingLoads.remove(key)
                (first as Bitmap?)?.let { t ->
                    SharedResources.imageCache.put(key, t)
                    (third as ThumbnailCallback).onLoaded()
                }
            }

            2 -> { // restore the scroll position; focus an empty text page for typing
                val host = first as MainActivity
                // Horizontal scroll returns to the editor's home position; vertical scroll goes to
                // the given line, or to the top when no line is given.
                host.scroll.hscroll.scrollTo(host.editor.homeScrollX, 0)
                val line = second as Int?
                if (line != null) host.scrollToLine(line) else host.scroll.scrollTo(0, 0)
                // Only an empty page under the text tool gets focus, a caret at 0 and the soft
                // keyboard; "input_method" is the input method service name.
                if ((third as ByteArray).isEmpty() && host.editor.tool == ToolType.TEXT) {
                    host.editor.requestFocus()
                    host.editor.setSelection(0)
                    (host.getSystemService("input_method") as InputMethodManager)
                        .showSoftInput(host.editor, 0)
                }
            }

            3 -> { // look up backlinks of the page in the background, then show them
                val book = first as File
                val entry = third as PageEntry
                val activity = second as MainActivity
                // A failed lookup shows an error message instead of the backlinks dialog.
                val result = runCatching { NoteUtils.findBacklinks(book, entry) }
                    .getOrElse { e ->
                        activity.handler.post {
                            activity.ui.createBuilder()
                                .setTitle("Rückverweise")
                                .setMessage("Rückverweise konnten nicht gesucht werden: ${e.message}")
                                .setPositiveButton("Schließen", null)
                                .let { activity.ui.showCentered(it.create()) }
                        }
                        // This returns from run itself, so no kind 4 task is posted after a
                        // failure.
                        return
                    }
                // The argument order changes here: the activity becomes first and the entry
                // second, as kind 4 reads them.
                activity.handler.post(MainTask(activity, entry, result, 4))
            }

            4 -> { // show backlinks dialog
                val activity = first as MainActivity
                val entry = second as PageEntry
                val backlinks = third as List<Backlink>
                // The lookup may finish after another page was opened, so the dialog appears only
                // while the same page file is still current.
                if (activity.currentPage?.markdownFile == entry.markdownFile) {
                    val title = entry.title
                    if (backlinks.isEmpty()) {
                        activity.ui.createBuilder()
                            .setTitle("Rückverweise")
                            .setMessage("Keine Seite verweist auf „$title“.")
                            .setPositiveButton("Schließen", null)
                            .let { activity.ui.showCentered(it.create()) }
                    } else {
                        // Each row shows the bold source title, then book and chapter in the muted
                        // color, then the snippet on the next line.
                        val items = backlinks.map { bl ->
                            SpannableStringBuilder().apply {
                                append(bl.from.title, StyleSpan(Typeface.BOLD), 0)
                                append(
                                    "  ${bl.book} › ${bl.chapter}\n",
                                    ForegroundColorSpan(activity.pal.textMutedColor),
                                    0
                                )
                                append(bl.snippet, ForegroundColorSpan(activity.pal.textMutedColor), 0)
                            }
                        }
                        // Rows are mapped from backlinks in order, so the tapped index picks the
                        // matching backlink to open.
                        activity.ui.createBuilder()
                            .setTitle("Rückverweise auf „$title“ (${backlinks.size})")
                            .setItems(items.toTypedArray<CharSequence>()) { _, which ->
                                activity.openPage(backlinks[which].from)
                            }
                            .setPositiveButton("Schließen", null)
                            .let { activity.ui.showCentered(it.create()) }
                    }
                }
            }

            // Pen samples arrive editor-local; offset them to note coordinates and apply
            // the editor's per-point action, recording a change when something was hit.
            else -> { // first = bridge; second = xs; third = ys
                val bridge = first as OnyxPenBridge
                val xs = second as FloatArray
                val ys = third as FloatArray
                val editor = (bridge.sink.owner as MainActivity).editor
                if (xs.isNotEmpty() && editor.mode == EditMode.NONE) {
                    val (ox, oy) = editor.noteOffset()
                    val offset = editor.inkOffset()
                    // The snapshot is taken before any point is applied, so the history entry
                    // holds the state before this batch, and changed is reset so only this batch
                    // counts.
                    editor.snapshot = editor.strokeSnapshot()
                    editor.changed = false
                    for (i in xs.indices) {
                        editor.applyAt(xs[i] + ox, ys[i] + oy, offset)
                    }
                    editor.lastPoint = null
                    if (editor.changed) {
                        editor.pushHistory(editor.snapshot!!, null)
                    }
                    editor.invalidate()
                }
            }
        }
    }
}
