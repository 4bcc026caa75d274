/*
 * Runs one main-screen action chosen by kind, reading or changing MainActivity state and its
 * SharedPreferences. The one-argument invoke covers kinds 0 to 8 plus a fallback that sets the
 * font profile. What argument must hold depends on kind: an anchor View, a color Int, a Float
 * width or kind, a restored File, or a choice index. The no-argument invoke ignores kind and
 * always shows the sync-conflict screen.
 */
package app.editor

import android.view.View
import android.widget.PopupMenu
import app.notes.CustomColor
import app.notes.NotebookFiles
import io.github.ixlevel.ui.MainActivity
import java.io.File
import kotlin.math.roundToInt

/** Callbacks of the main screen; [kind] selects which one this instance performs. */
class MainActions(
    private val activity: MainActivity,
    private val kind: Int
) : Function0<Unit>, Function1<Any?, Unit> {
    override fun invoke(argument: Any?) {
        when (kind) {
            0 -> activity.showPageFinder("")
            1 -> {
                val menu = PopupMenu(activity, argument as View)
                val root = menu.menu
                // The page's own background wins over the global default.
                val paper = activity.currentPage?.let { NotebookFiles.paperFor(it.file) }
                    ?: activity.prefs.paperBg()
                val backgrounds = root.addSubMenu(0, 0, 0, "Seitenhintergrund")
                listOf(
                    "plain" to "Leer",
                    "ruled" to "Liniert",
                    "grid" to "Kariert",
                    "mm" to "Millimeterpapier",
                    "paper" to "Ungebleichtes Papier"
                ).forEachIndexed { index, (key, label) ->
                    backgrounds.add(1, index + 100, index, label).isChecked = key == paper
                }
                // Exclusive checking makes group 1 behave as a radio set, so only the active
                // background shows a check.
                backgrounds.setGroupCheckable(1, true, true)
                // A zoom of 1.25 is labelled "Zoom (125 %)".
                val zoom = root.addSubMenu(0, 0, 1, "Zoom (${(activity.prefs.zoom() * 100).roundToInt()} %)")
                zoom.add(0, 201, 0, "Größer")
                zoom.add(0, 202, 1, "Kleiner")
                zoom.add(0, 203, 2, "100 %")
                zoom.add(0, 204, 3, "Seitenbreite einpassen")
                root.add(0, 2, 2, "Seite umbenennen…")
                if (activity.currentPage != null) {
                    root.add(0, 8, 2, "Rückverweise…")
                }
                root.add(0, 3, 3, "Neue Seite")
                // With no open page the safe call yields null, which isNullOrEmpty treats as
                // empty, so the item is hidden.
                if (!activity.currentPage?.conflicts.isNullOrEmpty()) {
                    root.add(0, 4, 4, "Sync-Konflikt lösen…")
                }
                root.add(0, 5, 5, "Papierkorb…")
                root.add(0, 6, 6, "Einstellungen…")
                root.add(0, 9, 7, "Neueste Version herunterladen")
                root.add(0, 7, 8, "Über IxleVel")
                // The ids assigned above are what MenuClickHandler kind 2 receives.
                menu.setOnMenuItemClickListener(MenuClickHandler(activity, 2))
                menu.show()
            }
            2 -> {
                val editor = activity.editor
                val box = editor.selectedNote
                if (box != null) {
                    // Notes are captured before the color change so the history entry holds both
                    // the old and the new state.
                    val beforeStrokes = editor.notesMap()
                    // Masking keeps only the RGB bytes, so 0xFF336699 becomes 0x336699.
                    box.color = CustomColor((argument as Int) and 0xFFFFFF)
                    // Drops the cached layout for this note id so a layout built with the old
                    // color is not reused.
                    editor.noteLayouts.remove(box.id)
                    editor.pushHistory(editor.strokeSnapshot(), beforeStrokes)
                    editor.invalidate()
                }
            }
            3 -> activity.prefs.sp.edit().putFloat("pen_width", argument as Float).apply()
            // The pen kind arrives as a Float and is truncated, so 2.0f is stored as 2.
            4 -> activity.prefs.sp.edit().putInt("pen_kind", (argument as Float).toInt()).apply()
            5 -> activity.prefs.sp.edit().putFloat("marker_width", argument as Float).apply()
            6 -> {
                val restored = argument as File
                activity.library.reload()
                // Only Markdown files are reopened, and only if the parent folder's page list
                // contains an entry for exactly this File; the parentFile assertion throws if the
                // file has no parent.
                if (restored.name.endsWith(".md")) {
                    val page = NotebookFiles.listPages(restored.parentFile!!).firstOrNull { it.file == restored }
                    if (page != null) {
                        activity.openPage(page)
                    }
                }
            }
            7 -> {
                val prefs = activity.prefs
                val values = listOf("system", "light", "dark")
                // Index 0, 1 or 2 selects the stored value; any other index throws.
                prefs.sp.edit().putString("appearance", values[argument as Int]).apply()
                activity.applyTheme()
            }
            8 -> {
                val prefs = activity.prefs
                val values = listOf("eraser", "lasso", "marker", "none")
                // Valid indices are 0 to 3; the settings screen is rebuilt to reflect the new
                // choice.
                prefs.sp.edit().putString("pen_button", values[argument as Int]).apply()
                activity.showSettings()
            }
            else -> {
                val prefs = activity.prefs
                // Index 0 selects "adwaita", and every other index selects "rht".
                val profile = if ((argument as Int) == 0) "adwaita" else "rht"
                prefs.sp.edit().putString("font_profile", profile).apply()
                // Restyles the editor with the current palette, zoom and its existing paper
                // background, so only the font profile changes.
                activity.editor.applyStyle(
                    activity.pal,
                    activity.prefs.zoom(),
                    activity.editor.paperBg
                )
                activity.updateEditorLayout()
            }
        }
    }

    override fun invoke() {
        activity.showSyncConflict()
    }
}
