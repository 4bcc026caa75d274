/*
 * Runs every click and callback action of the main activity through one callable object whose
 * integer id picks the branch, and the three invoke overloads serve callers that pass no value,
 * one value, or a page with a position. Editing branches share one sequence: capture the pre-state
 * (a stroke snapshot, a notes map, or both), change the editor's strokes or notes, hand the
 * pre-state to pushHistory, and call invalidate. Dialogs are wired back into the same class: the
 * colour picker from id 10 answers to id 27, and the choice dialog from id 14 answers to id 26.
 */
package app.editor

import android.os.Build
import android.view.View
import android.widget.PopupMenu
import app.actions.IndexedSelector
import app.notes.ColorPreset
import app.notes.Note
import app.notes.NoteUtils
import app.notes.NotebookFiles
import app.notes.PageEntry
import app.notes.PenType
import app.notes.PressurePoint
import app.notes.Stroke
import io.github.ixlevel.ui.MainActivity
import java.io.File
import widgets.ToolType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Klick- und Rückruf-Aktionen der [MainActivity]; welche Aktion ausgeführt
 * wird, bestimmt [id].
 */
class EditorController(
    val activity: MainActivity,
    private val id: Int,
) : () -> Unit, (Any) -> Unit, (Any, Any?) -> Unit {

    /**
     * Click actions that take no argument. An id with no branch of its own falls to the else
     * branch, which duplicates the lasso selection.
     */
    override fun invoke() {
        val a = activity
        when (id) {
            1 -> {
                // From API 30 on, this opens the all-files-access settings screen for this
                // package. If that screen cannot be started, the catch opens the general list
                // instead. Older versions ask for the storage permissions at runtime with request
                // code 1.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        val uri = android.net.Uri.parse("package:" + a.packageName)
                        a.startActivity(android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri))
                    } catch (ex: Exception) {
                        a.startActivity(android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                    }
                } else {
                    a.requestPermissions(arrayOf(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                }
            }
            2 -> {
                // The app's own vault is stored as the last vault before the shell is shown and
                // opened, so later starts find it again.
                a.prefs.setLastVault(a.appVault().absolutePath)
                a.setContentView(a.shell)
                a.openVault(a.appVault())
            }
            10 -> {
                // Farbauswahl nutzt die Stift-Palette des Tresors, sonst die Standard-Palette
                val dir0 = a.vaultDir
                // The picker falls back to the built-in palette when there is no vault directory
                // or the loader returns null. The picked colour goes to id 27, which recolours the
                // lasso selection.
                val palette = (if (dir0 != null) NoteUtils.loadPaletteColors(dir0, 0xff, "stift") else null)
                    ?: DialogHelper.COLOR_PALETTE
                a.ui.showColorPicker(
                    "Farbe",
                    palette,
                    null,
                    EditorController(a, 27))
            }
            11 -> {
                val e = a.editor
                if (e.lassoSel.isNotEmpty()) {
                    // The snapshot is taken before the removal so that undo can restore the
                    // deleted strokes. Clearing the selection keeps it from pointing at strokes
                    // that are no longer in the list.
                    val before = e.strokeSnapshot()
                    e.strokes.removeAll(e.lassoSel)
                    e.lassoSel.clear()
                    e.pushHistory(before, null)
                    e.invalidate()
                }
            }
            12 -> a.editor.clearLasso()
            13 -> {
                val e = a.editor
                if (!InkNoteView.clipboard.isEmpty()) {
                    val lineTops = e.lineOffsets()
                    val vis = a.visibleRect()
                    // minX and minY form the top-left corner of the clipboard's bounding box, and
                    // each point is moved so that this corner lands on the target. Example: with a
                    // corner of (100, 200) and a target of (50, 400), a point at (110, 230)
                    // becomes (60, 430).
                    var minX = Float.MAX_VALUE
                    var minY = Float.MAX_VALUE
                    for (s in InkNoteView.clipboard) {
                        minX = Math.min(minX, s.bounds.left)
                        minY = Math.min(minY, s.bounds.top)
                    }
                    // Zielpunkt in Notiz-Koordinaten: 25 % bzw. 30 % in den sichtbaren
                    // Bereich hinein, x nicht negativ.
                    val targetXn = ((vis.left + vis.width() * 0.25f - e.marginLeft) / e.scale).coerceAtLeast(0f)
                    // Unlike x, the y target is not clamped at zero.
                    val targetYn = (vis.top + vis.height() * 0.30f - e.paddingTop) / e.scale
                    val before = e.strokeSnapshot()
                    e.lassoSel.clear()
                    for (src in InkNoteView.clipboard) {
                        val rel = src.points.map { PressurePoint(
                            it.posX - minX + targetXn,
                            it.posY - minY + targetYn, it.pressure) }
                        // li is the line at or before the stroke's first point, looked up in view
                        // coordinates. snap is that line's top converted back to note units, and
                        // the points are stored relative to it. Example: with scale 2, paddingTop
                        // 10 and a line top of 110, snap is 50, so a y of 70 is stored as 20.
                        val li = InkNoteView.indexAtOrBefore(lineTops, rel.first().posY * e.scale + e.paddingTop)
                        val snap = (e.lineTop(li, lineTops) - e.paddingTop) / e.scale
                        val snapped = rel.map { PressurePoint(it.posX, it.posY - snap, it.pressure) }
                        // Each pasted stroke gets its own rgba array, so the clipboard and the
                        // pasted stroke never share one.
                        val copy = Stroke(src.tool, src.rgba.copyOf(), src.width, li, snapped)
                        e.strokes.add(copy); e.lassoSel.add(copy)
                    }
                    // The pasted strokes are now the lasso selection, and the tool changes only
                    // when it is not already LASSO.
                    if (e.tool != ToolType.LASSO) a.setTool(ToolType.LASSO)
                    e.pushHistory(before, null); e.invalidate()
                }
            }
            14 -> {
                val names = listOf(
                    "Gelb",
                    "Wei\u00df",
                    "Durchsichtig",
                    "Eigene Farbe\u2026",
                )
                // The choice dialog opens with -1 as the checked index. The chosen index from 0 to
                // 3 goes to id 26.
                a.ui.showChoiceDialog(names, "Zettelfarbe", -1,
                    EditorController(a, 26))
            }
            15 -> a.editor.modifySelectedNote(IndexedSelector(26))
            16 -> a.editor.modifySelectedNote(IndexedSelector(27))
            17 -> {
                val e = a.editor
                val sel = e.selectedNote
                if (sel != null) {
                    val before = e.notesMap()
                    // The id joins a timestamp formatted in the ROOT locale with four hex digits
                    // of a random value from 0 to 65535. For example, 255 gives the suffix 00ff.
                    val noteId = String.format(
                        "zettel-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date()) + "-%04x",
                        Random.nextInt(65536))
                    val clones = ArrayList<Stroke>()
                    for (s in sel.strokes) {
                        // Each clone gets its own copy of the rgba array, so recolouring one
                        // note's strokes leaves the other's colour array alone. The point list is
                        // passed on as the same reference.
                        clones.add(Stroke(s.tool, s.rgba.copyOf(), s.width, s.anchorLine, s.points))
                    }
                    val dup = Note(noteId, sel.text, sel.paper, sel.x, sel.y,
                        sel.width, sel.angle, sel.line, sel.handwritten, sel.height, clones)
                    // The copy lands 16 units right of and 16 units below the original.
                    dup.x = sel.x + 16f; dup.y = sel.y + 16f
                    e.notes.add(dup)
                    e.selectedNote = dup
                    // The strokes did not change here, so the current stroke snapshot goes first
                    // and the notes map from before the change goes second.
                    e.pushHistory(e.strokeSnapshot(), before)
                    e.invalidate()
                }
            }
            18 -> {
                val e = a.editor
                val sel = e.selectedNote
                if (sel != null) {
                    val before = e.notesMap()
                    // The selection is cleared together with the removal so it does not keep a
                    // reference to a note that is gone.
                    e.notes.remove(sel); e.selectedNote = null
                    e.pushHistory(e.strokeSnapshot(), before)
                    e.invalidate()
                }
            }
            19 -> {
                val e = a.editor
                // The bars are refreshed and the view redrawn only when a note was actually
                // selected.
                if (e.selectedNote != null) { e.selectedNote = null; a.refreshBars(); e.invalidate() }
            }
            20 -> a.editor.copyLassoToClipboard()
            21 -> {
                val e = a.editor
                // Cut: the selection is copied to the clipboard first, then removed as one undo
                // step.
                e.copyLassoToClipboard()
                // With an empty selection the copy step has nothing to copy, and no strokes are
                // removed and no history step is recorded.
                if (!e.lassoSel.isEmpty()) {
                    val before = e.strokeSnapshot()
                    e.strokes.removeAll(e.lassoSel); e.lassoSel.clear()
                    e.pushHistory(before, null); e.invalidate()
                }
            }
            else -> {
                val e = a.editor
                if (!e.lassoSel.isEmpty()) {
                    val lineTops = e.lineOffsets()
                    val before = e.strokeSnapshot()
                    val copies = ArrayList<Stroke>()
                    // Each copy is offset by 12 units on both axes via offsetStroke using the
                    // current line tops. The selection then moves to the copies, so the originals
                    // remain in place unselected.
                    for (s in e.lassoSel) copies.add(e.offsetStroke(s, 12f, 12f, lineTops))
                    e.strokes.addAll(copies)
                    e.lassoSel.clear()
                    e.lassoSel.addAll(copies)
                    e.pushHistory(before, null)
                    e.invalidate()
                }
            }
        }
    }

    /**
     * Actions that receive one argument, whose type depends on the id. Any other id toggles the
     * library.
     */
    override fun invoke(arg: Any) {
        when (id) {
            3 -> {
                // Regler an/aus. Die alte Position (und damit die Ausrichtung) bleibt
                // erhalten; nur beim ersten Aktivieren oder wenn sie außerhalb des
                // sichtbaren Bereichs liegt, wird er mittig bei 0° gesetzt.
                val e = activity.editor
                val r = e.ruler
                val wasActive = r.active
                r.active = !wasActive
                if (!wasActive) {
                    val vis = activity.visibleRect()
                    val scale = e.scale
                    // The x value is the horizontal middle of the area between the two margins,
                    // and the y value is the vertical middle of the visible rectangle. Both are
                    // converted to note coordinates.
                    val cn = e.viewToNote(
                        (e.width - 2 * e.marginLeft) / scale * scale / 2f + e.marginLeft,
                        (vis.top + vis.bottom) / 2f)
                    val cx = cn.first
                    val cy = cn.second
                    // A start point of exactly (0, 0) counts as never placed, and the MAX_VALUE
                    // marker forces a reset. The ruler is also reset when startY lies outside the
                    // visible note range. Example: with a visible range of 300 to 900, a startY of
                    // 1200 moves the ruler to the centre at 0°.
                    val lp = if (r.startX == 0f && r.startY == 0f) Pair(0f, Float.MAX_VALUE) else r.toLocal(cx, cy)
                    val topNote = e.viewToNote(0f, vis.top.toFloat()).second
                    val botNote = e.viewToNote(0f, vis.bottom.toFloat()).second
                    if (lp.second == Float.MAX_VALUE || r.startY < topNote || r.startY > botNote) {
                        r.startX = cx; r.startY = cy; r.startAngle = 0f
                    }
                }
                e.invalidate()
                activity.updateRulerButton(r.active)
            }
            4 -> {
                // Rückgängig: letzte Änderung vom Undo- auf den Redo-Stapel.
                val e = activity.editor
                // removeLastOrNull makes an empty undo stack a no-op. Otherwise the edit is
                // applied with true and then moved onto the redo stack.
                val edit = e.undoStack.removeLastOrNull()
                if (edit != null) {
                    e.applyEdit(edit, true)
                    e.redoStack.add(edit)
                    activity.refreshBars()
                }
            }
            5 -> activity.editor.redo()
            6 -> {
                // The argument must be the anchor View, or the cast fails. Menu items 1 and 2 are
                // handled by MenuClickHandler with id 1.
                val pop = PopupMenu(activity, arg as View)
                pop.getMenu().add(0, 1, 0, "Text-Zettel")
                pop.getMenu().add(0, 2, 1, "Handschrift-Zettel")
                pop.setOnMenuItemClickListener(MenuClickHandler(activity, 1))
                pop.show()
            }
            7 -> {
                // Einfüge-Menü des Editors
                val pop = PopupMenu(activity, arg as View)
                val m = pop.getMenu()
                // The item ids 1 to 6, listed in order 0 to 5, are handled by MenuClickHandler
                // with id 0.
                m.add(0, 1, 0, "Bild\u2026")
                m.add(0, 2, 1, "Datei anh\u00e4ngen\u2026")
                m.add(0, 3, 2, "Aufgabe  - [ ]")
                m.add(0, 4, 3, "\u00dcberschrift")
                m.add(0, 5, 4, "Link zu Seite  [[\u2026]]")
                m.add(0, 6, 5, "Trennlinie")
                pop.setOnMenuItemClickListener(MenuClickHandler(activity, 0))
                pop.show()
            }
            // Ids 8 and 9 scroll the page, passing false and true respectively.
            8 -> activity.scroll.scrollPage(false)
            9 -> activity.scroll.scrollPage(true)
            24 -> {
                val t = arg as String
                val page = activity.currentPage
                // The new page goes into the open page's directory, or the library chapter when no
                // page is open. If both are null, the method returns without creating anything.
                val d = if (page != null) page.dir else activity.library.chapter ?: return
                var temp = activity.currentPage
                if (temp != null) {
                    if (temp.dir != d) temp = null
                }
                // When a page is open, its title is passed as master; otherwise master is null.
                val master = if (temp != null) temp.title else null
                activity.openPage(NotebookFiles.createPage(d, t, master))
            }
            25 -> {
                val dir = arg as File
                // Tresor wechseln: aktuelle Seite sichern, Zustand zurücksetzen und
                // Bibliothek des neuen Tresors öffnen.
                activity.savePage()
                activity.prefs.setLastVault(dir.absolutePath)
                activity.prefs.sp.edit().putString("last_page", null).apply()
                activity.currentPage = null
                activity.vaultReady = false
                activity.openVault(dir)
            }
            26 -> {
                val which = arg as Int
                when (which) {
                    0, 1, 2 -> {
                        val e = activity.editor
                        val sel = e.selectedNote
                        if (sel != null) {
                            val before = e.notesMap()
                            // Gelb (0), Weiß (1), Durchsichtig (2)
                            sel.paper = when (which) { 0 -> ColorPreset.YELLOW; 1 -> ColorPreset.WHITE; else -> ColorPreset.TRANSPARENT }
                            // Zwischengespeichertes Layout der Notiz verwerfen.
                            e.noteLayouts.remove(sel.id)
                            e.pushHistory(e.strokeSnapshot(), before); e.invalidate()
                        }
                    }
                    // Each preset is ORed with 0xff000000, which makes the ARGB value fully
                    // opaque. The picked colour is handled by MainActions with id 2, and indices
                    // other than 0 to 3 are ignored.
                    3 -> activity.ui.showColorPicker(
                        "Zettelfarbe",
                        listOf(16762598, 13037776, 13624319, 16766632, 15062261,
                            15790320, 12120300, 16774320, 16757683, 14209216).map { it or 0xff000000.toInt() },
                        null,
                        MainActions(activity, 2))
                    else -> { }
                }
            }
            27 -> {
                val color = arg as Int
                // Lasso-Auswahl neu einfärben
                val e = activity.editor
                if (!e.lassoSel.isEmpty()) {
                    val before = e.strokeSnapshot()
                    val ch = InkNoteView.rgbaChannels(color)
                    val repl = ArrayList<Pair<Stroke, Stroke>>()
                    for (s in e.lassoSel) {
                        // Marker behalten den vierten Kanal ihrer bisherigen Palette,
                        // alle übrigen Striche bekommen die neue Palette vollständig.
                        val pal = (if (s.tool == PenType.MARKER) intArrayOf(ch.get(0), ch.get(1), ch.get(2), s.rgba.get(3)) else ch)
                        repl.add(Pair(s, Stroke(s.tool, pal, s.width, s.anchorLine, s.points)))
                    }
                    e.lassoSel.clear()
                    for (pr in repl) {
                        // The replacement goes into the same index, which keeps the drawing order.
                        // A stroke that is not found is not inserted, but its replacement is still
                        // added to the selection.
                        val idx = e.strokes.indexOf(pr.first)
                        if (idx >= 0) e.strokes.set(idx, pr.second)
                        e.lassoSel.add(pr.second)
                    }
                    e.pushHistory(before, null)
                    e.invalidate()
                }
            }
            28 -> {
                val dir = arg as File
                // This branch runs when a vault is chosen from the chooser: the flag is reset and
                // the directory is stored as the last vault before it is opened. Unlike id 25, it
                // does not save the current page first.
                activity.vaultChooserShown = false
                activity.prefs.setLastVault(dir.absolutePath)
                activity.openVault(dir)
            }
            else -> {
                // Bibliothek ein-/ausblenden
                activity.toggleLibrary()
            }
        }
    }

    override fun invoke(page: Any, position: Any?) {
        // The first argument must be a PageEntry and the second a nullable Int, and both are
        // passed unchanged to loadPage.
        activity.loadPage(page as PageEntry, position as Int?)
    }
}
