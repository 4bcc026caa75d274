/*
 * A `TextWatcher` for `InkNoteView` that keeps line-based anchors in step with text edits, records
 * which lines changed, builds undo entries, and continues Markdown lists when Enter is pressed.
 * `beforeTextChanged` saves the replaced text, the line index of the edit and whether it starts a
 * line. `onTextChanged` uses these saved values, so the callbacks must arrive in the usual before,
 * on, after order. The list continuation edits the `Editable` only in `afterTextChanged`. That
 * edit passes through this watcher again.
 */
package app.editor

import android.text.Editable
import android.text.TextWatcher

/** Verschiebt Strich-Buchstellen (anchorLine) und Notiz-Ankerzeilen (line) mit Zeilenumbrüchen mit. */
class ListContinuationWatcher(private val editor: InkNoteView) : TextWatcher {
    private var newlinesBefore = 0
    private var previousText = ""
    private var atLineStart = false
    private var pendingListSplit = -1

    // Verschiebt eine Zeilennummer um die an Zeile `at` entfernten bzw. eingefügten Zeilenumbrüche.
    private fun shift(pos: Int, at: Int, removed: Int, inserted: Int): Int {
        var p = pos
        var wasInside = false
        if (removed > 0) {
            if (p in (at + 1)..(at + removed)) { p = at; wasInside = true }
            else if (p > at + removed) p -= removed
        }
        // A line at `at` moves down only when the break is inserted at the very start of the line,
        // or when the line was collapsed into `at`. Otherwise the anchor stays on the upper half
        // of a split line.
        if (inserted > 0 && (p > at || (p == at && (atLineStart || wasInside)))) p += inserted
        return p
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        previousText = if (count > 0) s.subSequence(start, start + count).toString() else ""
        // The number of newlines before `start` is the zero-based index of the line where the edit
        // begins.
        newlinesBefore = s.take(start).count { it == '\n' }
        atLineStart = start == 0 || s[start - 1] == '\n'
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val inserted = if (count > 0) s.subSequence(start, start + count).toString() else ""
        val removedNewlines = previousText.count { it == '\n' }
        val insertedNewlines = inserted.count { it == '\n' }
        val before = newlinesBefore
        val editor = this.editor
        // Skipped while loading, so filling the view does not move the anchors.
        if (!editor.loading && (removedNewlines > 0 || insertedNewlines > 0)) {
            editor.strokes.forEach { it.anchorLine = shift(it.anchorLine, before, removedNewlines, insertedNewlines) }
            editor.notes.forEach { it.line = shift(it.line, before, removedNewlines, insertedNewlines) }
        }
        // Die betroffene Zeilenspanne merken.
        val touched = before..(before + insertedNewlines)
        // Grows the stored range to cover both ranges; for example, 2..4 joined with 6..6 gives
        // 2..6.
        editor.dirtyLines = editor.dirtyLines?.let { minOf(it.first, touched.first)..maxOf(it.last, touched.last) } ?: touched
        editor.lineDelta += insertedNewlines - removedNewlines
        if (!editor.loading && !editor.applying) {
            val deleted = previousText
            val now = System.currentTimeMillis()
            val last = editor.undoStack.lastOrNull() as? FileItem
            // Merging needs the last entry to be a `FileItem` less than 2.5 s old, and no newline
            // in either the inserted or the deleted text.
            val merged = last?.takeIf { now - it.time < 2500L && !inserted.contains('\n') && !deleted.contains('\n') }
                ?.let {
                    // Example: the entry starts at 10 with "hel", and "l" is typed at 13. The
                    // offset is 3, so the entry becomes "hell".
                    if (start >= it.start && start + deleted.length <= it.start + it.inserted.length) {
                        // Nachtippen/-löschen INNERHALB des bereits getippten Wortteils: zusammenführen
                        val offset = start - it.start
                        it.inserted = it.inserted.substring(0, offset) + inserted + it.inserted.substring(offset + deleted.length)
                        it }
                    else if (inserted.isEmpty() && it.inserted.isEmpty() && start + deleted.length == it.start) {
                        // Rückwärtslöschen direkt vor dem Wort
                        it.start = start; it.deleted = deleted + it.deleted; it
                    } else null
                }
            merged?.apply { time = now } ?: FileItem(start, deleted, inserted, now).also {
                // At most 500 entries are kept, and the oldest is dropped.
                editor.undoStack.add(it); if (editor.undoStack.size > 500) editor.undoStack.removeAt(0)
            }
            // Any edit, merged or new, clears redo.
            if (merged == null || editor.redoStack.isNotEmpty()) {
                editor.redoStack.clear()
                editor.host.refreshBars()
            }
        }
        // Continuation is set up only when a single newline is typed without replacing text, and
        // not while loading or while an undo or redo is being applied.
        pendingListSplit = start.takeIf { !editor.loading && !editor.applying && inserted == "\n" && previousText.isEmpty() } ?: -1
        editor.scheduleSave()
    }

    override fun afterTextChanged(s: Editable) {
        val split = pendingListSplit
        // Cleared before `s` is modified, so the nested callbacks from the edits below start with
        // no pending split.
        pendingListSplit = -1
        val editor = this.editor
        if (split >= 0) run {
            // The text from the previous newline up to the typed one is the line that was just
            // ended.
            val lineStart = (s.lastIndexOf('\n', split - 1)).let { if (it < 0) 0 else it + 1 }
            val line = s.subSequence(lineStart, split).toString()
            // Groups: the indent and quote prefix, a bullet or a number followed by "." or ")",
            // the following whitespace, and an optional task box.
            val match = Regex("^(\\s*(?:>\\s?)*)([-*+]|\\d{1,9}[.)])(\\s+)(\\[[ xX]\\]\\s)?").find(line) ?: return@run
            // A line holding only the marker ends the list: the marker and the new newline are
            // removed, and the cursor goes to the start of the line.
            if (match.value.length == line.length) {
                s.replace(lineStart, split + 1, "")
                editor.setSelection(lineStart.coerceAtMost(s.length)); return@run
            }
            // Numbers count up, so "9." becomes "10."; if the number cannot be parsed, nothing is
            // inserted. A checked box is continued as an unchecked "[ ] ".
            val marker = match.groupValues[2].let { m -> if (m[0].isDigit()) "${(m.dropLast(1).toLongOrNull() ?: return@run) + 1}${m.last()}" else m }
            s.insert(split + 1, match.groupValues[1] + marker + match.groupValues[3] + if (match.groupValues[4].isNotEmpty()) "[ ] " else "")
        }
        // Runs after every edit except while loading, including edits made above.
        if (!editor.loading) editor.onContentChanged(false)
    }
}
