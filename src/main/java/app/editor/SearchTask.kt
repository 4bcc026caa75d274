/*
 * Walks every book, chapter and page under the dialog's root, matching German-transliterated query
 * tokens against page titles, markdown lines and the text of stored notes. Results are posted to
 * the dialog's handler as a ResultLoaderTask with requestId and the raw query. Only the
 * SearchDialog constructor exists, so owner and query are always a SearchDialog and a String.
 */
package app.editor

import adapter.SearchResults
import app.notes.LineHit
import app.notes.PageHit
import app.notes.listBooks
import app.notes.listChapters
import app.notes.listPages
import app.notes.parseNote
import app.notes.readNotes
import app.notes.transliterateGerman
import java.io.Serializable

/**
 * Searches the notes for a SearchDialog.
 */
class SearchTask : Runnable {

    val kind: Int
    private val owner: Any
    private val query: Serializable?
    private val requestId: Int

    constructor(owner: SearchDialog, query: String, requestId: Int) {
        kind = 0
        this.owner = owner
        this.query = query
        this.requestId = requestId
    }

    override fun run() {
        val dlg = owner as SearchDialog
        val dir = dlg.root
        val q = query as String

        val transliterated = transliterateGerman(q)
        val tokens = transliterated.split(Regex("\\s+")).filter { it.isNotEmpty() }

        // A blank query posts empty results at once instead of matching every line, since all()
        // over no tokens is true.
        if (tokens.isEmpty()) {
            dlg.handler.post(ResultLoaderTask(dlg, requestId, SearchResults(emptyList(), emptyList()), q))
            return
        }
        val pageHits = ArrayList<PageHit>()
        val lineHits = ArrayList<LineHit>()
        // The labelled run block lets the innermost loop return partial results straight out of
        // all three nested loops.
        val sorted = run search@{
            for (b in listBooks(dir)) {
                for (c in listChapters(b.path)) {
                    for (p in listPages(c.path)) {
                        // a newer search has started: hand back what was found so far
                        if (dlg.requestId.get() != requestId)
                            return@search SearchResults(pageHits, lineHits)
                        val md = p.markdownFile
                        val title = transliterateGerman(p.title)
                        if (tokens.all { title.contains(it) }) pageHits.add(PageHit(p, b.name, c.name))
                        // Line matching stops once 200 line hits exist, but title matching keeps
                        // going for every page.
                        if (lineHits.size < 200) {
                            val lines = try {
                                // An unreadable file counts as empty, so it adds no line hits.
                                md.readText()
                            } catch (e: Throwable) {
                                ""
                            }
                            for ((i, l) in lines.lines().withIndex()) {
                                val normalized = transliterateGerman(l)
                                // Tokens are matched against the transliterated line, but the hit
                                // stores the trimmed original line with its zero-based index.
                                if (!l.isBlank() && tokens.all { normalized.contains(it) }) {
                                    lineHits.add(LineHit(p, b.name, i, l.trim(), false))
                                    if (lineHits.size >= 200) break
                                }
                            }
                            // also search the text parsed from the page's stored entries
                            for ((key, value) in readNotes(md)) {
                                val n = parseNote(key, value)
                                for (l in n.text.lines()) {
                                    val normalized = transliterateGerman(l)
                                    if (!l.isBlank() && tokens.all { normalized.contains(it) }) {
                                        // This loop has no break, so the cap is checked per hit;
                                        // note hits carry the parsed note's line and the flag
                                        // true.
                                        if (lineHits.size < 200) lineHits.add(LineHit(p, b.name, n.line, l.trim(), true))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            SearchResults(pageHits, lineHits)
        }
        dlg.handler.post(ResultLoaderTask(dlg, requestId, sorted, q))
    }
}
