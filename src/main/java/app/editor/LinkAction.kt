/*
 * Carries out one tapped link against the host activity, chosen by kind: 0 resolves a wiki link
 * with an optional heading anchor, 1 opens a URL or a file inside the vault, and any other value
 * opens the page finder with the argument as a tag search. Each path ends in opening a page,
 * starting another app, a dialog or a toast.
 */
package app.editor

import android.content.Intent
import android.net.Uri
import app.notes.MarkdownParser
import app.notes.NotebookFiles
import dispatch.DialogAction
import java.io.File

// kind 0: Wiki-Link öffnen, 1: Link oder Datei öffnen, sonst: nach Tag suchen
class LinkAction(
    val host: InkNoteView,
    val arg: String,
    val kind: Int
) : Runnable {
    override fun run() {
        val activity = host.host
        when (kind) {
            0 -> {
                val vault = activity.vaultDir ?: return
                val current = activity.currentPage
                val pair = MarkdownParser.splitAnchor(arg)
                val name = pair.first
                val anchor = pair.second
                // A blank name with an anchor jumps within the current page; a blank name without
                // one does nothing.
                if (name.isBlank()) {
                    if (anchor != null)
                        activity.jumpToHeading(anchor)
                    return
                }
                val found = NotebookFiles.findPage(vault, current?.directory, name)
                // When the page is not found and no page is open, nothing happens, since the new
                // page would need the current chapter.
                if (found != null) {
                    activity.openPage(found)
                    if (anchor != null)
                        // Posting defers the heading scroll until after run() returns, so it
                        // follows openPage's synchronous work.
                        activity.scroll.post(HeadingScrollRunnable(activity, anchor, 0))
                } else if (current != null) {
                    // Fehlende Seite im Kapitel der aktuellen Seite anlegen
                    activity.ui.showConfirmDialog(
                        "Seite anlegen?",
                        "Die Seite \u201e" + name + "\u201c gibt es noch nicht. Im Kapitel \u201e" +
                            current.directory.name + "\u201c anlegen?", "Anlegen",
                        DialogAction(activity, current,
                            name, 5))
                }
            }
            1 -> {
                val current = activity.currentPage ?: return
                try {
                    if (MarkdownParser.hasUrlScheme(arg)) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                    } else {
                        // The part after '#' is dropped, the rest URL-decoded and resolved against
                        // the current page's folder; canonicalFile folds ".." so the vault check
                        // compares real paths.
                        val ziel = File(current.directory, MarkdownParser.urlDecode(
                            arg.substringBefore('#'))).canonicalFile
                        val basis = activity.vaultDir?.canonicalFile
                        // Adding the separator stops a sibling folder from passing the prefix
                        // test: with vault /n, the path /n2/a is rejected while /n/a passes.
                        if (basis == null || (ziel.path != basis.path &&
                                !ziel.path.startsWith(basis.path + File.separator))) {
                            activity.showToast("Datei nicht gefunden: " + ziel.getName())
                            return
                        }
                        // A .md file that is listed as a page opens in the editor; other files,
                        // and unlisted .md files, go to the chooser.
                        if (ziel.getName().endsWith(".md") &&
                            ziel.isFile) {
                            val seite = NotebookFiles.listPages(ziel.getParentFile()!!)
                                .firstOrNull { it.markdownFile == ziel }
                            if (seite != null) {
                                activity.openPage(seite)
                                return
                            }
                        }
                        if (!ziel.isFile) {
                            activity.showToast("Datei nicht gefunden: " + ziel.getName())
                            return
                        }
                        val uri = FileUtils2.getFileUri(activity, activity.vaultDir!!, ziel)
                        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, FileUtils2.getMimeType(ziel.getName()))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), ziel.getName()))
                    }
                } catch (e: Exception) {
                    // Any exception in this branch, including a failed path resolution, ends with
                    // this same message.
                    activity.showToast("Kein Programm zum Öffnen gefunden")
                }
            }
            else -> activity.showPageFinder("#" + arg)
        }
    }
}
