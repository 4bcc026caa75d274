/*
 * Utility code for the note editor. It maps file names to MIME types, copies a span into a builder
 * through an offset table, and turns a file under a root folder into a content URI. It also
 * derives per-level line-grid metrics from a paper background and a font preset profile, and runs
 * a folder picker dialog. The picker keeps the chosen folder and the displayed rows in Ref
 * holders. refreshFolderList rebuilds those rows and the list adapter, and the same holders are
 * handed to both click listeners so each works on the same state.
 */
package app.editor

import android.app.AlertDialog
import android.net.Uri
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.notes.SortComparator2
import io.github.ixlevel.ui.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.max

object FileUtils2 {

    val headingSizes = floatArrayOf(22f, 18f, 14f, 10f, 8f, 6f)
    val headingScales = floatArrayOf(1.9f, 1.5f, 1.3f, 1.15f, 1.05f, 1f)

    /**
     * Nine (size, lineHeight) pairs. buildMetrics reads indexes 0 to 8, so each preset array needs
     * at least nine entries.
     */
    val defaultPresets = arrayOf(22f to 17f, 41f to 31f, 33f to 25f, 29f to 22f,
        25f to 19f, 24f to 18f, 22f to 17f, 19f to 15f, 16f to 12f
    )
    val adwaitaPresets = arrayOf(20f to 16f, 38f to 30f, 30f to 24f, 27f to 21f,
        23f to 18f, 22f to 17f, 20f to 16f, 19f to 15f, 16f to 12f
    )

    /**
     * The extension is the lowercased text after the last dot, or empty if there is no dot. For
     * example, "Notes.MD" gives "md", which falls back to text/markdown when the platform table
     * has no entry; any other unknown extension gives application/octet-stream.
     */
    fun getMimeType(fileName: String): String {
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: if (extension == "md") "text/markdown" else "application/octet-stream"
    }

    /**
     * offsets maps positions in text to positions in builder, so it needs at least text.length + 1
     * entries. Start and end are clamped before lookup, and a range that maps to zero or negative
     * length sets no span.
     */
    fun setSpanBetween(offsets: IntArray, text: String, builder: SpannableStringBuilder, span: CharacterStyle, start: Int, end: Int) {
        val left = offsets[start.coerceIn(0, text.length)]
        val right = offsets[end.coerceIn(0, text.length)]
        if (right > left) builder.setSpan(span, left, right, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Only these backgrounds have a grid unit; any other value gives null, which makes
     * buildMetrics return null.
     */
    fun getPixelsPerUnit(bg: String): Float? = when (bg) {
        "grid", "mm" -> 18.897638f
        "ruled" -> 37.795277f
        else -> null
    }

    fun getFileUri(ctx: MainActivity, root: File, file: File): Uri {
        val path = file.canonicalFile.path.removePrefix(root.canonicalFile.path).removePrefix("/")
        val builder = Uri.Builder().scheme("content").authority(ctx.packageName + ".files")
        for (segment in path.split('/')) builder.appendPath(segment)
        return builder.build()
    }

    /**
     * With default preset 0 (22, 17) on "ruled" (ppu 37.795277): 22/ppu − 0.2 ≈ 0.38, whose ceil
     * is 1. That gives ascent ≈ 36.80 and descent ≈ (36.80 − 22)/2 + 17 ≈ 24.40.
     */
    fun buildMetrics(profile: String, bg: String): LineMetrics? {
        val ppu = getPixelsPerUnit(bg) ?: return null
        // Any profile other than "adwaita" uses the default presets.
        val presets = if (profile == "adwaita") adwaitaPresets else defaultPresets
        val ascents = FloatArray(9)
        val descents = FloatArray(9)
        for (index in 0..8) {
            val (size, lineHeight) = presets[index]
            // The 0.2 lets a size just past a whole number of units round down. Size 41 on "grid"
            // gives 41/18.897638 ≈ 2.17, minus 0.2 ≈ 1.97, so 2 units instead of 3.
            val linesPerUnit = ceil(size / ppu - 0.2f)
            ascents[index] = max(1f, linesPerUnit) * ppu - 1f
            descents[index] = (ascents[index] - size) / 2f + lineHeight
        }
        return LineMetrics(ppu, if (bg == "ruled") 0f else ppu, ascents, descents)
    }

    fun showFolderPicker(ui: DialogHelper, initial: File?, onPick: (File) -> Unit) {
        val activity = ui.activity
        // Favorites start with the primary external storage root; more volume roots are added
        // below.
        val favorites = mutableListOf<File>(Environment.getExternalStorageDirectory())
        for (candidate in activity.getExternalFilesDirs(null).toList()) {
            // Storage that is currently unavailable shows up as a null entry
            if (candidate == null) continue
            val absolutePath = candidate.absolutePath
            val idx = absolutePath.indexOf("/Android/data/")
            // The volume root is the part before "/Android/data/". idx > 0 requires a non-empty
            // prefix, and a root already in the list is skipped.
            if (idx > 0) favorites.add(File(absolutePath.substring(0, idx)).takeIf { it !in favorites } ?: continue)
        }
        val current = Ref.ObjectRef<File>()
        // Starts in initial only if it is an existing directory, otherwise in the first favorite.
        current.element = initial?.takeIf { it.isDirectory } ?: favorites.first()
        val list = ListView(activity)
        val pathLabel = ui.createLabel("", 13f, ui.palette.textMutedColor).apply { setPadding(ui.dp(20), ui.dp(4), ui.dp(20), ui.dp(4)) }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(pathLabel)
            addView(list, LinearLayout.LayoutParams(-1, ui.dp(340)))
        }
        val rows = Ref.ObjectRef<List<Pair<String, File>>>()
        rows.element = emptyList()
        list.setOnItemClickListener(SuggestionClickListener(ui, list, pathLabel, favorites, current, rows))
        // Fills the list before the dialog is shown.
        refreshFolderList(ui, list, pathLabel, favorites, current, rows)

        val dialog = ui.createBuilder()
            .setTitle("Ablage-Ordner wählen")
            .setView(content)
            .setPositiveButton("Diesen Ordner verwenden") { _, _ -> onPick(current.element) }
            .setNeutralButton("Neuer Ordner", null)
            .setNegativeButton("Abbrechen", null)
            .create()

        ui.showCentered(dialog)
        // The listener is set on the button after showing, because getButton only returns it once
        // the dialog exists. Setting it directly also replaces the builder's handler, which would
        // otherwise dismiss the dialog on click.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(NewFolderClickListener(ui, list, pathLabel, favorites, current, rows))
    }

    /**
     * Rows pair a display label with its folder in adapter order, so a clicked position indexes
     * rows. When the current folder is a favorite or a filesystem root, the other favorites are
     * listed as jump targets; otherwise a single parent row comes first. Either way, visible
     * subfolders follow.
     */
    fun refreshFolderList(
        ui: DialogHelper,
        list: ListView,
        pathLabel: TextView,
        favorites: List<File>,
        current: Ref.ObjectRef<File>,
        rows: Ref.ObjectRef<List<Pair<String, File>>>
    ) {
        pathLabel.text = current.element.absolutePath
        // Hidden folders (dot prefix) are left out, and an unreadable folder whose listFiles
        // returns null shows no children.
        val children = current.element.listFiles()?.filter { it.isDirectory && !it.name.startsWith('.') }
            ?.sortedWith(FileNameComparator(SortComparator2(0))) ?: emptyList()
        val result = mutableListOf<Pair<String, File>>()
        if (current.element in favorites || current.element.parentFile == null) {
            for (favorite in favorites.filter { it != current.element }) result += ("💾  " + favorite.absolutePath) to favorite
        } else result += "⬑  ..  (übergeordneter Ordner)" to current.element.parentFile!!
        for (child in children) result += ("📁  " + child.name) to child
        rows.element = result
        list.adapter = ArrayAdapter(ui.activity, android.R.layout.simple_list_item_1, result.map { it.first })
    }

}

/** Line grid of a paper: spacing, heading offset and per-level ascents (lineHeights) and descents. */
class LineMetrics(val lineSpacing: Float, val headingOffset: Float, val lineHeights: FloatArray, val descents: FloatArray)
