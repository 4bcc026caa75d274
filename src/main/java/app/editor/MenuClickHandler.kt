/*
 * Handles popup menu clicks for the main activity, with kind choosing the menu: 0 inserts files or
 * Markdown snippets into the editor, 1 places a new note on the current page, and any other kind
 * serves the overflow menu for background, zoom, page handling and dialogs. Adding a note records
 * the note state from before the change in the editor's history. The handler always reports the
 * click as consumed.
 */
package app.editor

import android.view.MenuItem
import android.widget.PopupMenu
import app.notes.Note
import app.notes.NotebookFiles
import io.github.ixlevel.ui.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import widgets.ToolType

/**
 * Reagiert auf die Menüeinträge der Hauptansicht: Einfügen, Notizzettel
 * und Überlaufmenü.
 */
class MenuClickHandler(private val activity: MainActivity,
                          private val kind: Int) :
   PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
            activity.apply {
                when (kind) {
            0 -> when (item.itemId) {
                1 -> pickFile(11, "image/*")
                2 -> pickFile(12, "*/*")
                3 -> { focusEditor(); editor.setLinePrefix(-1) }
                4 -> { focusEditor(); editor.setLinePrefix(2) }
                5 -> { focusEditor(); editor.insertText("[[]]")
                       // Moves the cursor back between the brackets: after inserting at 10 the
                       // cursor sits at 14 and moves to 12; a negative result clamps to 0.
                       val cur = editor.selectionStart - 2
                       editor.setSelection(if (cur >= 0) cur else 0) }
                6 -> { focusEditor(); editor.insertText("\n---\n") }
            }
            1 -> {
                if (currentPage != null) {
                    // Item 2 creates a handwritten note; any other item creates a text note that
                    // is opened for editing right away.
                    val handwritten = item.itemId == 2
                    val tops = editor.lineOffsets()
                    val host = editor.host
                    val area = host.visibleRect()
                    // Zettel auf Höhe des oberen Viertels der sichtbaren Fläche setzen
                    val y = area.top + area.height() * 0.25f
                    val line = InkNoteView.indexAtOrBefore(tops, y)
                    // The id joins a root-locale timestamp with four hex digits from a random
                    // number below 65536, e.g. 255 gives 00ff, so clashes within one second are
                    // unlikely.
                    val pattern = "zettel-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date())}-%04x"
                    val note = Note(pattern.format(Random.nextInt(65536)))
                    note.line = line
                    val scale = editor.scale
                    // The distance from the line's top is divided by the zoom scale so it is
                    // stored in unscaled units.
                    note.lineOffset = (y - editor.lineTop(line, tops)) / scale
                    note.handwritten = handwritten
                    if (handwritten) {
                        note.width = 280.0f
                        note.height = 200.0f
                    }
                    // Keeps the note within the unscaled content width, but never past 560 or
                    // below 0: content width 1000 at scale 2 and note width 280 give x = 220.
                    note.x = maxOf(0.0f, minOf(560.0f, editor.contentWidth / scale - note.width))
                    // The notes map is taken before the add so the history entry holds the state
                    // without the new note.
                    val before = editor.notesMap()
                    editor.notes.add(note)
                    editor.selectedNote = note
                    editor.pushHistory(editor.strokeSnapshot(), before)
                    host.refreshBars()
                    editor.invalidate()
                    if (!handwritten) host.editNote(note)
                    // A handwritten note switches from the text tool to the pen; other tools stay
                    // as they are.
                    if (item.itemId == 2 &&
                       editor.tool == ToolType.TEXT) setTool(ToolType.PEN)
                }
            }
            else -> when {
                item.itemId in 100..104 -> {
                    // Items 100 to 104 map by offset onto the five background names, e.g. 102
                    // selects grid.
                    val bg = listOf("plain", "ruled", "grid", "mm", "paper")[item.itemId - 100]
                    val pageEntry = currentPage
                    if (pageEntry != null) {
                        // Errors reading or writing the notebook meta file are swallowed; the
                        // preference and the editor style are still updated below.
                        runCatching {
                            val dir = pageEntry.directory
                            val title = pageEntry.title
                            val meta = NotebookFiles.readMeta(dir)
                            if (bg != null) {
                                meta.backgrounds[title] = bg
                            } else {
                                meta.backgrounds.remove(title)
                            }
                            NotebookFiles.writeMeta(dir, meta)
                        }
                        prefs.sp.edit().putString("background", bg).apply()
                        editor.applyStyle(pal, prefs.zoom(), bg)
                    }
                }
                // Each zoom step multiplies or divides by 1.15, so two steps in from 1.0 reach
                // about 1.32.
                item.itemId == 201 -> setZoom(prefs.zoom() * 1.15f, null, null)
                item.itemId == 202 -> setZoom(prefs.zoom() / 1.15f, null, null)
                item.itemId == 203 -> setZoom(1.0f, null, null)
                item.itemId == 204 -> setZoom(editor.fitZoom(pageHost.width), null, null)
                item.itemId == 2 -> renamePage()
                item.itemId == 3 -> {
                    val pageEntry = currentPage
                    // With no open page the library's current chapter is used, and without one the
                    // handler returns early.
                    val chapter =
                        if (pageEntry != null) pageEntry.directory else library.chapter
                        ?: return true
                    savePage()
                    // The current title is passed only when the open page lies in that same
                    // chapter.
                    val currentTitle = currentPage?.run {
                        val d = directory
                        if (d == chapter) title else null }
                    val created = NotebookFiles.createPage(chapter, "Unbenannte Seite",
                        currentTitle)
                    openPage(created)
                    renamePage()
                }
                item.itemId == 4 -> showSyncConflict()
                item.itemId == 5 -> showTrash()
                item.itemId == 6 -> showSettings()
                item.itemId == 7 -> {
                    var version: String? = ""
                    try {
                        version = packageManager.getPackageInfo(packageName, 0).versionName
                    } catch (e: Exception) {
                    }
                    ui.showCentered(ui.createBuilder().setTitle("IxleVel $version")
                        .setMessage(
                            "Notizbücher mit Markdown und Handschrift – Android-Ausgabe.\n\n" +
                            "Gleiche Ablage wie die Desktop-App: Bücher und Kapitel sind Ordner, " +
                            "Seiten sind .md-Dateien, Handschrift liegt in .ink-Dateien, " +
                            "Notizzettel im Ordner Seite.zettel/. Mit Syncthing auf allen " +
                            "Geräten gleich.\n\n" +
                            "Ohne Google-Dienste, ohne Internet-Berechtigung. Updates lädst du " +
                            "im Browser herunter und installierst sie über die alte Version – " +
                            "Einstellungen und Notizen bleiben erhalten.\n\n" +
                            "Entwickler: Kim Muster · Lizenz: MIT\n\n" +
                            "Noch nicht auf Android: Handschrifterkennung, Graph, PDF-Export " +
                            "und -Import.")
                        .setNeutralButton("Neueste Version herunterladen", SettingsClickListener(this, 2))
                        .setPositiveButton("OK", null).create())
                }
                // Rückverweise auf die aktuelle Seite suchen
                item.itemId == 8 -> {
                    val pageEntry = currentPage ?: return true
                    val vault = vaultDir ?: return true
                    // Saves first, then runs the backlink search on its own thread so the click
                    // returns at once.
                    savePage()
                    showToast("Suche Rückverweise …")
                    Thread(MainTask(vault, this,
                        pageEntry, 3)).start()
                }
                item.itemId == 9 -> {
                    openDownload()
                }
                else -> {}
            }
        }
            }
        return true
    }
}
