/*
 * Supplies list rows for two screens from one BaseAdapter: mode 0 draws the library tree from a
 * FileBrowserView's items, and any other mode draws search rows from a SearchDialog's items. Every
 * call casts source again according to mode, so mode and source must agree for the adapter's whole
 * life. getView reuses a convertView of the right view class, then rebinds every visual property,
 * because a recycled row still carries the previous row's colours, heights and backgrounds. The
 * companion helpers append styled spans that the search branch sets on its TextView.
 */
package app.editor

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Locale

// Modus 0: Einträge der Bibliothek als Baum; sonst: Zeilen der Suche.
class ContentAdapter(
    val mode: Int,
    val source: Any
) : BaseAdapter() {
    /**
     * mode decides the cast of source: 0 expects a FileBrowserView and any other value a SearchDialog; a
     * mismatch throws ClassCastException.
     */
    override fun getCount(): Int {
        when (mode) {
            0 -> return (source as FileBrowserView).items.size
            else -> return (source as SearchDialog).items.size
        }
    }

    override fun getItem(position: Int): Any {
        when (mode) {
            0 -> return (source as FileBrowserView).items[position] as BrowserItem
            else -> return (source as SearchDialog).items[position] as ListRow
        }
    }

    override fun getItemId(position: Int): Long {
        when (mode) {
            0 -> return position.toLong()
            else -> return position.toLong()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        when (mode) {
            0 -> {
                // Only a LinearLayout is recycled here; any other convertView, or null, leads to
                // building a fresh row.
                var row = if (convertView is LinearLayout) convertView else null
                val library = source as FileBrowserView
                val ui = library.ui
                if (row == null) {
                    row = LinearLayout(ui.activity)
                    row.setOrientation(LinearLayout.HORIZONTAL)
                    row.setGravity(Gravity.CENTER_VERTICAL)
                    row.setMinimumHeight(ui.buttonSize() + ui.dp(2))

                    val ctx = ui.activity
                    // Children are added in a fixed order (dot, icon, label), and the
                    // getChildAt(0), (1) and (2) lookups and casts below depend on that order.
                    val dot = View(ctx)
                    val p1 = LinearLayout.LayoutParams(ui.dp(12), ui.dp(12))
                        .apply {
                            setMarginStart(ui.dp(14))
                            setMarginEnd(ui.dp(10))
                        }
                    dot.setLayoutParams(p1)
                    row.addView(dot)

                    val icon = ImageView(ctx)
                    val p2 = LinearLayout.LayoutParams(ui.dp(22), ui.dp(22))
                        .apply {
                            setMarginEnd(ui.dp(10))
                        }
                    icon.setLayoutParams(p2)
                    row.addView(icon)

                    val label = TextView(ctx)
                    label.setSingleLine()
                    label.setEllipsize(TextUtils.TruncateAt.END)
                    label.setTextSize(16f)
                    // Width 0 with weight 1 gives the label all space left after the dot and icon,
                    // and ellipsizing trims long titles at the end.
                    val p3 = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        .apply {
                            setMarginEnd(ui.dp(10))
                        }
                    label.setLayoutParams(p3)
                    row.addView(label)
                }
                val tree = row.getChildAt(0)
                val symbol = row.getChildAt(1) as ImageView
                val title = row.getChildAt(2) as TextView
                val item = library.items[position] as BrowserItem
                // This when is used as a value with no else branch, so these three types cover
                // every BrowserItem; books and folders get level 0 and a dot, pages keep their own
                // level and no dot.
                val node = when (item) {
                    is BookItem -> TreeRow(item.book.name, item.book.color, "book", 0)
                    is FolderItem -> TreeRow(item.folder.name, item.folder.color, "folder", 0)
                    is PageItem -> TreeRow(
                        item.page.title + (if (!item.page.conflicts.isEmpty()) "  ⚠" else ""),
                        null,
                        "page",
                        item.page.level
                    )
                }
                title.setText(node.title)
                title.setTextColor(ui.palette.textColor)

                val current = library.activity.currentPage
                // The active row is found by comparing markdownFile values; when currentPage is
                // null the comparison is false and no row is active.
                val active = item is PageItem && current?.markdownFile == item.page.markdownFile
                title.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
                var activeBg: GradientDrawable? = null
                if (active) {
                    activeBg = GradientDrawable().apply {
                        // High contrast uses a white fill with a 2 dp black border; otherwise the
                        // palette's border colour fills the row.
                        setColor(if (ui.palette.highContrast) Color.WHITE else ui.palette.borderColor)
                        if (ui.palette.highContrast)
                            setStroke(ui.dp(2), Color.BLACK)
                    }
                }
                // Passing null for inactive rows clears a highlight left on a recycled row.
                row.setBackground(activeBg)

                val treeLp = tree.layoutParams as LinearLayout.LayoutParams
                // Indentation grows 18 dp per level from 14 dp: a level-2 page gets 14 + 2*18 = 50
                // dp before its dot.
                treeLp.setMarginStart(ui.dp(14 + node.level * 18))
                // dotColor carries a colour string, and Color.parseColor throws on an unknown
                // string. Pages pass null, and INVISIBLE keeps the dot's space so titles stay
                // aligned.
                val spotColor = node.dotColor
                var dotBg: GradientDrawable? = null
                if (spotColor != null) {
                    dotBg = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(
                            if (ui.palette.highContrast)
                                Color.BLACK
                            else
                                Color.parseColor(spotColor)
                        )
                    }
                }
                // Background and visibility are both reset on every bind, since a recycled row may
                // have shown a book or folder dot.
                tree.setBackground(dotBg)
                tree.setVisibility(if (spotColor != null) View.VISIBLE else View.INVISIBLE)
                // Each bind creates a new ToolbarIcon from the node's icon name, muted text
                // colour, 22 dp size and palette stroke width.
                symbol.setImageDrawable(
                    ToolbarIcon(
                        node.iconName,
                        ui.palette.textMutedColor,
                        ui.dp(22),
                        ui.palette.iconStrokeWidth,
                        ui.density
                    )
                )
                return row
            }

            else -> {
                // Only a TextView is recycled; padding, line limit, ellipsizing and gravity are
                // set once at creation, while colour, size and minimum height are set on every
                // bind.
                var label = if (convertView is TextView) convertView else null
                val dialog = source as SearchDialog
                if (label == null) {
                    label = TextView(dialog.ui.activity)
                    val ui = dialog.ui
                    label.setPadding(ui.dp(16), ui.dp(10), ui.dp(16), ui.dp(10))
                    label.setMaxLines(3)
                    label.setEllipsize(TextUtils.TruncateAt.END)
                    label.setMinHeight(ui.buttonSize())
                    label.setGravity(Gravity.CENTER_VERTICAL)
                }
                label.setTextColor(dialog.ui.palette.textColor)
                // Size is reset to 15 here because the section-header branch lowers it to 13 on a
                // view that may be reused.
                label.setTextSize(15f)
                val text = SpannableStringBuilder()
                val row = dialog.items[position]
                when (row) {
                    is TextSegment -> {
                        label.setTextSize(13f)
                        label.setMinHeight(0)
                        // Section headers are upper-cased with Locale.ROOT so casing does not
                        // depend on the device language, drawn muted and smaller, and drop the
                        // minimum height.
                        row.text.uppercase(Locale.ROOT).let { appendMuted(text, dialog, it) }
                    }
                    is PageLocationTarget -> {
                        // Result rows restore the button-size minimum height that a header may
                        // have cleared on this recycled view.
                        label.setMinHeight(dialog.ui.buttonSize())
                        appendBold(text, row.page.title)
                        text.append('\n')
                        appendMuted(text, dialog, row.where)
                    }
                    is PageHeaderTarget -> {
                        label.setMinHeight(dialog.ui.buttonSize())
                        appendBold(text, row.hit.page.title)
                        val hit = row.hit
                        val where =
                            if (hit.inNote) "  \u00B7 Zettel" else "  \u00B7 Zeile " + (hit.line + 1)
                        appendMuted(text, dialog, where)
                        text.append('\n')
                        text.append(hit.text)
                    }
                    is TitledNotice -> {
                        label.setMinHeight(dialog.ui.buttonSize())
                        text.append("\uFF0B Neue Seite \u201E")
                        appendBold(text, row.title)
                        text.append("\u201C anlegen")
                    }
                }
                label.setText(text)
                return label
            }
        }
    }

    override fun isEnabled(position: Int): Boolean {
        when (mode) {
            // In mode 1 the TextSegment section headers cannot be clicked; every other mode uses
            // the default.
            1 -> return !(source as SearchDialog).items[position].let { it is TextSegment }
            else -> return super.isEnabled(position)
        }
    }

    companion object {
         fun appendBold(text: SpannableStringBuilder, value: String) {
            // The start offset is taken before appending so the span covers only value: with text
            // "ab" and value "cd" the span runs 2 to 4, and EXCLUSIVE_EXCLUSIVE keeps later
            // appends from inheriting the bold.
            val start = text.length
            text.append(value)
            text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

         fun appendMuted(text: SpannableStringBuilder, dialog: SearchDialog, value: String) {
            val start = text.length
            text.append(value)
            text.setSpan(
                ForegroundColorSpan(dialog.ui.palette.textMutedColor),
                start,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
