/*
 * Runs one page's editor: the Markdown text is restyled line by line with spans, and onDraw paints
 * ink strokes, sticky notes, embedded images, the lasso and the ruler over it. Strokes and notes
 * are placed by line index plus an offset, and lineOffsets turns those indices into pixels on
 * every draw and touch, so ink follows its text as lines grow or shrink. A touch goes through
 * begin, which fixes an EditMode for the whole gesture; later events act according to that mode
 * until the lift. Ink and note changes go through pushHistory, which records an IndexState and
 * schedules a save; load resets all of this for a new page.
 */
package app.editor

import adapter.Prefs
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.InputType
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.Editable
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.EditText
import app.notes.BlockKind
import app.notes.BlockStyle
import app.notes.ColorPreset
import app.notes.Embed
import app.notes.Heading
import app.notes.Note
import app.notes.PenType
import app.notes.PressurePoint
import app.notes.SpanStyle
import app.notes.Stroke
import app.notes.decodeInk
import app.notes.encodeInk
import app.notes.formatDecimal
import app.notes.hasUrlScheme
import app.notes.isImageUrl
import app.notes.isTableDelimiter
import app.notes.parseBlocks
import app.notes.parseSticker
import app.notes.smoothPoints
import app.notes.splitTableCells
import app.notes.strokeRadius
import app.notes.urlDecode
import io.github.ixlevel.ui.MainActivity
import widgets.ToolType
import java.io.File
import java.util.Base64
import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The page editor: Markdown text styled live, with the paper, the ink strokes, the sticky notes,
 * the lasso and the ruler drawn on one canvas. [scale] is pixels per note unit. A stroke's or a
 * note's x counts from the column's left edge ([marginLeft]); its y counts from the top of its
 * anchor line, the '\n'-separated line whose index the stroke keeps in `anchorLine` and the note in
 * `line`. Ruler, lasso clipboard and the points of the stroke being drawn use note coordinates
 * ([viewToNote]): y from the text top.
 */
class InkNoteView(ctx: Context, val prefs: Prefs, val host: MainActivity) : EditText(ctx), ThumbnailCallback {
    /**
     * Leaving the lasso tool drops the lasso selection and redraws, so its dashed box disappears.
     */
    var tool = ToolType.TEXT
        set(value) {
            field = value
            if (value != ToolType.LASSO) lassoSel.clear()
            invalidate()
        }
    /**
     * Set by scheduleSave and cleared by load.
     */
    var dirty = false
    /**
     * True only while load calls setText, so scheduleSave ignores the text change that load itself
     * causes.
     */
    var loading = false
    var applying = false
    var mode = EditMode.NONE
    var penType = PenType.PEN

    /**
     * Page ink; each stroke's points are relative to its anchor line (see offsetStroke).
     */
    val strokes = ArrayList<Stroke>()
    /** Set by load when the page's ink file can't be decoded, until a stroke is drawn. */
    private var inkUnreadable = false
    /**
     * Kept in draw order; noteAt takes the last note that contains the point, so the note drawn on
     * top wins a tap.
     */
    val notes = ArrayList<Note>()
    var selectedNote: Note? = null
    /** Text layout of each note in note units, by note id; dropped whenever the note changes. */
    val noteLayouts = HashMap<String, StaticLayout>()
    /** Serialized form and file text of each note as loaded, so an unchanged note exports unchanged. */
    private val noteSources = HashMap<String, Pair<String, String>>()
    /**
     * Holds the same objects as strokes, so a lasso drag can find each one with indexOf and
     * replace it in place.
     */
    val lassoSel = ArrayList<Stroke>()
    val hasClipboard: Boolean get() = clipboard.isNotEmpty()
    val ruler = StrokeState()

    /**
     * Holds at most 500 entries; pushHistory drops the oldest one beyond that.
     */
    val undoStack = ArrayList<IndexBase>()
    val redoStack = ArrayList<IndexBase>()
    val canUndo: Boolean get() = undoStack.isNotEmpty()
    val canRedo: Boolean get() = redoStack.isNotEmpty()

    /** Points of the stroke being drawn, in note coordinates. */
    val currentPoints = ArrayList<PressurePoint>()
    /**
     * Strokes as they were when an erase gesture began; set in begin and handed to pushHistory at
     * the lift if anything was erased.
     */
    var snapshot: List<Stroke>? = null
    /**
     * Set by applyAt when an erase removed or split a stroke.
     */
    var changed = false
    /**
     * Previous erase point in view pixels; null at the start of a gesture, so applyAt then tests
     * only the touched point.
     */
    var lastPoint: PointF? = null
    /**
     * Once true, onTouchEvent stops adding points and onDraw shows currentPoints as a finished
     * stroke; commitStroke clears it.
     */
    var shapesApplied = false
    /** Ruler edge (distance across the ruler) the current stroke is held to; no shapes then. */
    var shapeSnap: Float? = null
    /**
     * Overlay for the live stroke; addPoint appends to it in pen-surface pixels.
     */
    var strokeView: StrokeView? = null
        private set

    val density = resources.displayMetrics.density
    var zoom = 1f
        private set
    /**
     * Pixels per note unit, zoom times density: at zoom 1.5 on a density-2 screen, one unit is 3
     * pixels.
     */
    var scale = density
        private set
    var viewportHeight = 0
    var marginLeft = 0f
    var columnWidth = 0f
    var contentWidth = 0
    var centerOffset = 0
    val homeScrollX: Int get() = centerOffset
    var pal = ThemePalette(false, false)
        private set
    var paperBg = "plain"
        private set
    val profile: String get() = prefs.lineMetric()
    /** One run per text line: start and end offset, the parsed block, and its heights in note units. */
    var lines: List<TextRun> = emptyList()
        private set
    /** Lines touched since the last restyle and the change in line count, kept by ListContinuationWatcher. */
    var dirtyLines: IntRange? = null
    var lineDelta = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val notePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = NOTE_TEXT }
    /**
     * InkTask kinds: 1 is posted by refresh, 2 is scheduled by restPen for when the pen rests, and
     * 0 runs inside snapTask.
     */
    private val fitTask = InkTask(this, 1)
    private val shapeTask = InkTask(this, 2)
    private val snapTask = Runnable {
        // Block heights from the current layout, then the grid snap; twice, since each snap moves
        // the blocks below it.
        repeat(2) {
            // Without a layout the task stops; rebuildSpans posts it again on its next pass on
            // gridded paper.
            val l = layout ?: return@Runnable
            // The height spans from the top of the run's first wrapped row to the bottom of its
            // last row, so a wrapped paragraph counts all of its rows.
            for (r in lines) r.height = (l.getLineBottom(l.getLineForOffset(r.end)) - l.getLineTop(l.getLineForOffset(r.start))) / scale
            InkTask(this, 0).run()
        }
    }
    /**
     * Handed to ResultLoaderTask, so a finished bitmap only triggers a redraw, not a restyle.
     */
    private val redraw = ThumbnailCallback { invalidate() }
    /**
     * Movement that stays within this slop of the down point still counts as a tap.
     */
    private val slop = ViewConfiguration.get(ctx).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var restX = 0f
    private var restY = 0f
    private var moved = false
    private var target: Note? = null
    private var inkNote: Note? = null
    /**
     * The notes as Markdown when a gesture on the selected note began; it becomes the history
     * entry for a move, turn or resize.
     */
    private var notesBefore: Map<String, String>? = null
    /**
     * Note position at the start of the gesture; NOTE mode adds the finger's offset to it.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Pixel offset of a lasso drag in progress; onDraw shifts the selected strokes and their box
     * by it until the lift.
     */
    private var dragX = 0f
    private var dragY = 0f
    /**
     * Lasso outline in view pixels, cleared when the gesture ends.
     */
    private val lassoPath = ArrayList<PointF>()

    init {
        background = null
        gravity = Gravity.TOP or Gravity.START
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        isVerticalScrollBarEnabled = false
        if (Build.VERSION.SDK_INT >= 28) FontUtils.disableFallbackLineSpacing(this)
        addTextChangedListener(ListContinuationWatcher(this))
    }

    /* --- Page content --- */

    /** Shows a page: text, ink file bytes, notes (id to Markdown) and paper; history and selections start empty. */
    fun load(text: String, ink: ByteArray, notes: Map<String, String>, background: String) {
        // setText runs with loading raised, so the resulting change does not schedule a save of
        // the page that is being opened.
        loading = true
        setText(text)
        loading = false
        strokes.clear()
        inkUnreadable = false
        // An undecodable ink file leaves strokes empty and sets inkUnreadable, which scheduleSave
        // checks before anything is saved.
        try {
            strokes.addAll(decodeInk(ink))
        } catch (e: Exception) {
            inkUnreadable = true
            host.showToast("Handschrift nicht lesbar: " + e.message)
        }
        this.notes.clear()
        noteSources.clear()
        // TreeMap orders the notes by id, so the draw order and the note that wins an overlapping
        // tap do not depend on the order of the caller's map.
        for ((id, md) in TreeMap(notes)) {
            val note = parseSticker(id, md)
            this.notes.add(note)
            // The pair lets notesMap return the file text unchanged while the note still
            // serialises the same way, so formatting the parser drops is kept.
            noteSources[id] = serialize(note) to md
        }
        paperBg = background
        undoStack.clear(); redoStack.clear(); lassoSel.clear(); noteLayouts.clear()
        selectedNote = null
        mode = EditMode.NONE
        dirtyLines = null
        lineDelta = 0
        dirty = false
        // With lines and dirtyLines emptied, the restyle cannot reuse heights left over from the
        // previous page.
        lines = emptyList()
        rebuildSpans(true)
        requestLayout()
        host.refreshBars()
    }

    /** Every note as the Markdown of its file (front matter, text, ink block), by id. */
    fun notesMap(): TreeMap<String, String> {
        val out = TreeMap<String, String>()
        for (n in notes) {
            val s = serialize(n)
            // A note whose serialize output still equals the one recorded at load gives back its
            // original file text; after a move, serialize differs and the new text is written.
            out[n.id] = noteSources[n.id]?.takeIf { it.first == s }?.second ?: s
        }
        return out
    }

    /**
     * Writes front matter, then the text, then an optional ink comment. Height is written only for
     * handwritten notes, because a text note's height is measured from its layout in noteHeight.
     * Numbers go through formatDecimal; colours other than the three presets are formatted from
     * toColorInt.
     */
    private fun serialize(n: Note): String {
        val sb = StringBuilder("---\nbreite: ").append(formatDecimal(n.width)).append('\n')
        if (n.handwritten) sb.append("höhe: ").append(formatDecimal(n.height)).append('\n')
        sb.append("winkel: ").append(formatDecimal(n.angle)).append("\nx: ").append(formatDecimal(n.x))
            .append("\ny: ").append(formatDecimal(n.y)).append("\nart: ").append(if (n.handwritten) "handschrift" else "text")
            .append("\nzeile: ").append(n.line).append("\nfarbe: ")
            .append(when (n.paper) {
                ColorPreset.YELLOW -> "gelb"
                ColorPreset.WHITE -> "weiß"
                ColorPreset.TRANSPARENT -> "durchsichtig"
                else -> String.format("#%06x", n.paper.toColorInt())
            })
            .append("\n---\n").append(n.text).append('\n')
        if (n.strokes.isNotEmpty())
            // The encoded ink sits in an HTML comment, so rendered Markdown does not show it.
            sb.append("<!-- ixlevel-tinte ").append(Base64.getEncoder().withoutPadding().encodeToString(encodeInk(n.strokes))).append(" -->\n")
        return sb.toString()
    }

    /* --- History --- */

    fun strokeSnapshot(): List<Stroke> = ArrayList(strokes)

    /** Records an ink or note change against the state before it; null notes means the notes did not change. */
    fun pushHistory(strokesBefore: List<Stroke>, notesBefore: Map<String, String>?) {
        // notesAfter is taken only when notesBefore is given, so an ink-only entry leaves the
        // notes alone on undo and redo, because applyEdit skips a null map.
        undoStack.add(IndexState(strokesBefore, strokeSnapshot(), notesBefore, notesBefore?.let { notesMap() }))
        if (undoStack.size > 500) undoStack.removeAt(0)
        // A new change discards the redo branch.
        redoStack.clear()
        scheduleSave()
        host.refreshBars()
    }

    /**
     * A FileItem swaps its inserted and deleted text at start. For an edit at 10 that put "ab"
     * over "x", undo replaces 10..12 with "x" and puts the caret at 11. The end of the range is
     * clamped to the text length.
     */
    fun applyEdit(edit: IndexBase, undo: Boolean) {
        if (edit is FileItem) {
            val old = if (undo) edit.inserted else edit.deleted
            val new = if (undo) edit.deleted else edit.inserted
            applying = true
            text.replace(edit.start, min(edit.start + old.length, text.length), new)
            applying = false
            setSelection(min(edit.start + new.length, text.length))
        } else if (edit is IndexState) {
            strokes.clear()
            strokes.addAll(if (undo) edit.before else edit.after)
            // A null map means the entry did not touch the notes, so the current notes stay.
            val m = if (undo) edit.notesBefore else edit.notesAfter
            if (m != null) {
                notes.clear()
                for ((id, md) in m) notes.add(parseSticker(id, md))
                // The notes are rebuilt as new objects, so the selection and the cached layouts
                // would point at old ones; both are dropped.
                selectedNote = null
                noteLayouts.clear()
            }
            lassoSel.clear()
            scheduleSave()
            refresh()
        }
    }

    /**
     * Re-applies the newest redo entry forward and returns it to the undo stack; with an empty
     * redo stack nothing happens.
     */
    fun redo() {
        val edit = redoStack.removeLastOrNull() ?: return
        applyEdit(edit, false)
        undoStack.add(edit)
        host.refreshBars()
    }

    /**
     * Debounces saving: each change restarts a 1.5 s timer on the host handler, so a burst of
     * edits is saved once.
     */
    fun scheduleSave() {
        // Changes during load are the page's own content, not edits.
        if (loading) return
        // While the page's ink file can't be read and nothing is drawn, the snapshot takes that ink
        // as empty, so savePage leaves the file as it is.
        if (inkUnreadable && strokes.isEmpty()) host.pageSnapshot = host.pageSnapshot.copy(second = ByteArray(0))
        else inkUnreadable = false
        dirty = true
        host.handler.removeCallbacks(host.saveTask)
        host.handler.postDelayed(host.saveTask, 1500L)
    }

    fun onContentChanged(full: Boolean) = rebuildSpans(full)

    /* --- Text operations --- */

    fun insertText(s: String) {
        // The selection ends may be reversed or -1. a is the smaller end clamped to 0, and b is at
        // least a, so the replace range is never inverted.
        val a = max(0, min(selectionStart, selectionEnd))
        val b = max(a, max(selectionStart, selectionEnd))
        text.replace(a, b, s)
        setSelection(a + s.length)
    }

    /** Puts a task box (-1) or a heading of that level at the start of the caret's line, replacing one already there. */
    fun setLinePrefix(level: Int) {
        val t = text
        // lastIndexOf searching back from just before the caret finds the newline that ends the
        // previous line. With none it returns -1, which makes start 0; a caret at 0 searches from
        // -1 and gives 0 as well.
        val start = t.lastIndexOf('\n', max(0, selectionStart) - 1) + 1
        val line = t.substring(start, t.indexOf('\n', start).let { if (it < 0) t.length else it })
        // For level 2 on "- [ ] buy", the heading pattern does not match, so "## " is inserted in
        // front. On "### Title" the "### " is replaced by "## ". For -1, an existing bullet, with
        // or without a box, becomes "- [ ] ".
        val old = Regex(if (level < 0) "^[-*+] (\\[[ xX]\\] )?" else "^#{1,6} ").find(line)?.value ?: ""
        t.replace(start, start + old.length, if (level < 0) "- [ ] " else "#".repeat(level) + " ")
    }

    /* --- Geometry --- */

    fun viewToNote(x: Float, y: Float): Pair<Float, Float> = Pair((x - marginLeft) / scale, (y - paddingTop) / scale)

    /** Offset from the pen surface (the page host) to this view: the two scroll positions. */
    fun origin(): Pair<Float, Float> = Pair(host.scroll.hscroll.scrollX.toFloat(), host.scroll.scrollY.toFloat())

    fun noteOffset() = origin()

    fun inkOffset() = lineOffsets()

    /** Top of each text line in view pixels. */
    fun lineOffsets(): FloatArray {
        val t = text
        val l = layout
        val out = FloatArray(t.count { it == '\n' } + 1)
        var n = 0
        // Index -1 stands for the start of the text, so entry 0 is the first line's top; each '\n'
        // then yields the top of the layout row that holds the next character. Without a layout,
        // lines are spaced 22 units apart.
        for (i in -1 until t.length) {
            if (i >= 0 && t[i] != '\n') continue
            out[n] = if (l != null) l.getLineTop(l.getLineForOffset(i + 1)).toFloat() + paddingTop else paddingTop + n * 22f * scale
            n++
        }
        return out
    }

    fun lineTop(line: Int, offsets: FloatArray): Float = offsets[line.coerceIn(0, offsets.size - 1)]

    /** Zoom at which the 820-unit column and its margins fill [widthPx]. */
    fun fitZoom(widthPx: Int): Float {
        // The margin is 4.5% of the width but at least 12 dp. Example: 1600 px at density 2 gives
        // a 72 px margin and (1600 - 144) / 1640 ≈ 0.89, which lies within 0.4..3.5.
        val margin = max(12f * density, 0.045f * widthPx)
        return ((widthPx - 2 * margin) / (820f * density)).coerceIn(0.4f, 3.5f)
    }

    fun relayout(full: Boolean) {
        rebuildSpans(full)
        requestLayout()
    }

    fun refresh() {
        removeCallbacks(fitTask)
        post(fitTask)
        invalidate()
    }

    /** Bottom padding so the ink and notes below the text stay reachable, at least half a screen. */
    fun fitPadding() {
        // The lowest ink or note bottom in view pixels decides the padding: 40 units past it,
        // measured beyond the text layout, but never less than half the viewport. Notes use the
        // larger of their height and width, which also covers a note turned on its side.
        val tops = lineOffsets()
        var bottom = 0f
        for (s in strokes) bottom = max(bottom, lineTop(s.anchorLine, tops) + s.bounds.bottom * scale)
        for (n in notes) bottom = max(bottom, lineTop(n.line, tops) + (n.y + max(noteHeight(n), n.width)) * scale)
        val pad = max(viewportHeight / 2, (bottom - (layout?.height ?: 0) - paddingTop + 40 * scale).roundToInt())
        // The padding is set only when it changes, because setPadding requests a new layout.
        if (pad != paddingBottom) setPadding(paddingLeft, paddingTop, paddingRight, pad)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A known contentWidth fixes the width exactly, and the height is at least the viewport,
        // so the paper fills the screen below short text.
        super.onMeasure(if (contentWidth > 0) MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY) else widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, max(measuredHeight, viewportHeight))
    }

    /* --- Style --- */

    fun applyStyle(pal: ThemePalette, zoom: Float, background: String) {
        // Text size is 16 note units, so text scales with zoom together with ink and notes; a full
        // restyle follows because span sizes depend on scale.
        this.pal = pal
        this.zoom = zoom
        scale = zoom * density
        paperBg = background
        setTextColor(pal.textColor)
        setHintTextColor(pal.hintColor)
        highlightColor = pal.selectionColor
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 16f)
        rebuildSpans(true)
    }

    /**
     * Restyles the Markdown. Without [full] only the lines ListContinuationWatcher marked are redone,
     * plus the lines around them whose parse changed and whole tables.
     */
    fun rebuildSpans(full: Boolean) {
        // Every call reparses the whole text and builds fresh runs; only the range a..b that is
        // restyled is narrowed.
        val buf = editableText ?: return
        val texts = buf.toString().split('\n')
        val blocks = parseBlocks(texts)
        val runs = ArrayList<TextRun>(texts.size)
        var off = 0
        var prev = BlockKind.TOP
        for ((i, t) in texts.withIndex()) {
            // The signature joins the previous line's kind, this line's style and kind, and its
            // text. A line counts as unchanged only if both it and the context its parse depends
            // on are the same.
            runs.add(TextRun(off, off + t.length, blocks[i], "$prev ${blocks[i].style} ${blocks[i].kind} $t"))
            prev = blocks[i].kind
            off += t.length + 1
        }
        val old = lines
        val range = dirtyLines
        val delta = lineDelta
        dirtyLines = null
        lineDelta = 0
        var a = 0
        var b = runs.size - 1
        if (!full && range != null && old.isNotEmpty()) {
            fun same(i: Int, j: Int) = old.getOrNull(j)?.signature == runs[i].signature
            fun table(i: Int) = runs[i].block.style === BlockStyle.TABLE
            a = range.first.coerceIn(0, b)
            var e = range.last.coerceIn(a, b)
            while (a > 0 && (!same(a - 1, a - 1) || table(a - 1) && table(a))) a--
            while (e < b && (!same(e + 1, e + 1 - delta) || table(e) && table(e + 1))) e++
            b = e
            // Lines outside a..b keep the heights and image data computed earlier, so drawing and
            // snapTask have values before the next layout.
            for (i in runs.indices) if (i < a || i > b) {
                val o = old.getOrNull(if (i < a) i else i - delta) ?: continue
                runs[i].topGap = o.topGap; runs[i].height = o.height; runs[i].imageHeight = o.imageHeight; runs[i].image = o.image
            }
        }
        val from = runs[a].start
        val to = runs[b].end
        // Only spans that start inside the range are removed. The previous line's paragraph span
        // ends on this range's first character and must stay.
        for (sp in buf.getSpans(from, to, SpanTag::class.java)) if (buf.getSpanStart(sp) in from..to) buf.removeSpan(sp)
        // fm is present when the paper has a grid; heights then follow it, and snapTask is posted
        // below.
        val fm = FileUtils2.buildMetrics(profile, paperBg)
        var cols: FloatArray? = null
        for (i in a..b) {
            // Column edges are measured once, at the first line of each table, and shared by all
            // of its lines; the widening above keeps a partial range from starting mid-table.
            if (runs[i].block.style === BlockStyle.TABLE && (i == 0 || runs[i - 1].block.style !== BlockStyle.TABLE)) cols = tableColumns(runs, texts, i)
            styleLine(buf, runs[i], texts[i], i > 0 && runs[i - 1].block.style === BlockStyle.TABLE, cols, fm)
        }
        lines = runs
        if (fm != null) {
            removeCallbacks(snapTask)
            post(snapTask)
        }
        refresh()
    }

    private val tablePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /** Column edges of the table starting at line [first], from its widest cells. */
    private fun tableColumns(runs: List<TextRun>, texts: List<String>, first: Int): FloatArray {
        // Each column is as wide as its widest cell plus 12 units, and the delimiter row is
        // skipped. At scale 1, cells 30 and 50 px wide in column 0 give 62, so pos starts [0, 62,
        // ...].
        tablePaint.textSize = 13f * scale
        val widths = ArrayList<Float>()
        var i = first
        while (i < runs.size && runs[i].block.style === BlockStyle.TABLE) {
            if (!isTableDelimiter(texts[i])) splitTableCells(texts[i]).forEachIndexed { k, c ->
                val w = tablePaint.measureText(c) + 12f * scale
                if (k < widths.size) widths[k] = max(widths[k], w) else widths.add(w)
            }
            i++
        }
        val pos = FloatArray(widths.size + 1)
        for (k in widths.indices) pos[k + 1] = pos[k] + widths[k]
        return pos
    }

    private fun styleLine(buf: Editable, r: TextRun, t: String, inTable: Boolean, cols: FloatArray?, fm: LineMetrics?) {
        val b = r.block
        val st = b.style
        val len = t.length
        // Offsets are line-relative; clamping them to 0..len and skipping empty ranges keeps any
        // span inside its own line.
        fun set(what: Any, from: Int, to: Int) {
            val f = from.coerceIn(0, len)
            val e = to.coerceIn(0, len)
            if (e > f) buf.setSpan(what, r.start + f, r.start + e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Paragraph spans take the line's '\n' too, so empty lines get them.
        fun para(what: Any) {
            val e = if (r.end < buf.length) r.end + 1 else r.end
            if (e > r.start) buf.setSpan(what, r.start, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val muted = pal.textMutedColor
        val accent = pal.accentColor
        // level picks the row of the metric tables: 1 to 6 for headings, 7 for tables and indented
        // blocks, 8 for rules and list items, and 0 for plain text.
        var level = 0
        var gap = 0f
        when {
            st is Heading -> {
                level = st.level.coerceIn(1, 6)
                gap = FileUtils2.headingSizes[level - 1]
                set(ScaleTextSpan(FileUtils2.headingScales[level - 1]), 0, len)
                set(BoldSpan(), 0, len)
            }
            st === BlockStyle.TABLE -> {
                level = 7
                if (cols != null && cols.size > 1) {
                    val mid = isTableDelimiter(t)
                    val pad = 3f * scale
                    // Cells beyond the column count are dropped; each cell is laid out at its
                    // column width less padding, at least 1 px.
                    val cells = if (mid) emptyList() else splitTableCells(t).take(cols.size - 1).mapIndexed { k, c ->
                        StaticLayout.Builder.obtain(c, 0, c.length, tablePaint, max(1, (cols[k + 1] - cols[k] - 2 * pad).toInt())).build()
                    }
                    set(ColumnRulerSpan(cells, cols, pad, !inTable, !inTable, mid, pal.borderColor, pal.surfaceColor, density), 0, len)
                }
            }
            st === BlockStyle.RULE -> {
                level = 8
                para(MidlineBackgroundSpan(pal.borderColor, 2f * density))
            }
            st === BlockStyle.CODE || st === BlockStyle.CODE_FENCE -> {
                para(BlockQuoteSpan(pal.surfaceColor, (8f * scale).toInt()))
                set(ScaleSpan(0.9f), 0, len)
                if (st === BlockStyle.CODE_FENCE) set(TextColorSpan(muted), 0, len)
            }
            st === BlockStyle.FRONTMATTER || st === BlockStyle.FRONTMATTER_FENCE || st === BlockStyle.COMMENT -> set(TextColorSpan(muted), 0, len)
        }
        if (b.depth > 0) {
            // An indented heading keeps its heading level.
            if (level == 0) level = 7
            para(BulletLineSpan(b.depth, pal.borderColor, (14f * scale).toInt(), 3f * scale, if (b.callout != null) pal.highlightColor else null))
        }
        for (sp in b.spans) {
            when (sp.style) {
                SpanStyle.DIM, SpanStyle.NUMBER, SpanStyle.DONE_KW -> set(TextColorSpan(muted), sp.start, sp.end)
                SpanStyle.BOLD -> set(BoldSpan(), sp.start, sp.end)
                SpanStyle.ITALIC -> set(StyleTextSpan(android.graphics.Typeface.ITALIC), sp.start, sp.end)
                SpanStyle.STRIKE -> set(StrikeTextSpan(), sp.start, sp.end)
                SpanStyle.UNDERLINE -> set(UnderlineTextSpan(), sp.start, sp.end)
                SpanStyle.HIGHLIGHT -> set(HighlightSpan(pal.selectionColor), sp.start, sp.end)
                SpanStyle.SUB, SpanStyle.SUP -> set(ScriptSpan(sp.style == SpanStyle.SUP), sp.start, sp.end)
                SpanStyle.CODE, SpanStyle.KBD -> { set(ScaleSpan(0.9f), sp.start, sp.end); set(HighlightSpan(pal.surfaceColor), sp.start, sp.end) }
                SpanStyle.IMAGE, SpanStyle.LINK, SpanStyle.WIKILINK, SpanStyle.FOOTREF, SpanStyle.TAG -> set(TextColorSpan(accent), sp.start, sp.end)
                // A bullet followed by a task box gets EmptySpan instead of a circle.
                SpanStyle.BULLET -> set(if (b.checkboxAt != null) EmptySpan() else CircleBulletSpan(pal.textColor, b.nestLevel), sp.start, sp.end)
                SpanStyle.CHECKBOX_OPEN, SpanStyle.CHECKBOX_DONE ->
                    set(CheckboxSpan(if (sp.style == SpanStyle.CHECKBOX_DONE) muted else pal.textColor, 1.5f * scale, sp.style == SpanStyle.CHECKBOX_DONE), sp.start, sp.end)
                SpanStyle.DONE_TEXT -> { set(StrikeTextSpan(), sp.start, sp.end); set(TextColorSpan(muted), sp.start, sp.end) }
                SpanStyle.TODO_KW -> { set(BoldSpan(), sp.start, sp.end); set(TextColorSpan(accent), sp.start, sp.end) }
            }
            // A list marker on a line that is not a heading switches it to row 8.
            if (level == 0 && (sp.style == SpanStyle.BULLET || sp.style == SpanStyle.NUMBER)) level = 8
        }
        // Markup is dimmed last, so it wins over the colours of the spans around it.
        for (d in b.dimmed) set(TextColorSpan(muted), d.first, d.last + 1)
        // Line box and baseline of the level: from the paper's grid when it has one (lines one unit
        // apart, as InkTask snaps them), else from the line metric's presets.
        val (size, asc) = (if (profile == "adwaita") FileUtils2.adwaitaPresets else FileUtils2.defaultPresets)[level]
        val extra = imageSpace(r, b.embeds.firstOrNull())
        para(if (fm != null) LineHeightSpacing(fm.lineHeights[level] * scale, fm.descents[level] * scale, gap * scale, scale, extra)
            else LineHeightSpacing(size * scale, asc * scale, gap * scale, 0f, extra))
        // topGap is kept so that a later partial restyle, which skips this line, can copy it.
        r.topGap = gap
    }

    /**
     * Room below the line for its first embedded image, in pixels. Size and bitmap are read on the
     * shared executor; until the size is known the line gets none.
     */
    private fun imageSpace(r: TextRun, em: Embed?): Float {
        // Image fields are reset first, so a line whose embed was removed loses its picture.
        r.imageHeight = 0f
        r.image = emptyList<Any?>()
        val file = imageFile(em ?: return 0f) ?: return 0f
        val key = file.path
        val size = SharedResources.imageSizes[key] as ImageSize?
        if (size == null) {
            // Size reads are keyed with an "i:" prefix and bitmap reads with the bare path, so
            // each kind is queued once while its key stays in pendingLoads.
            if (SharedResources.pendingLoads.add("i:$key")) SharedResources.executor.execute(MainTask(file, key, this, 0))
            return 0f
        }
        // A file that would not decode is cached as 1×1 and gets no room.
        if (size.width <= 1 && size.height <= 1) return 0f
        // The width is the embed's own width or the image's, capped to the column in units (820
        // before the column is known), and the height keeps the aspect ratio. A 1640×820 image in
        // an 820-unit column gets 820 by 410, plus 8 units of room.
        val w = min((em.width ?: size.width).toFloat(), if (columnWidth > 0f) columnWidth / scale else 820f)
        r.imageHeight = w * size.height / size.width
        r.image = Pair(file, w)
        // The bitmap is requested at its drawn pixel width; when it arrives it only triggers a
        // redraw, because the room is already reserved.
        if (SharedResources.imageCache.get(key) == null && SharedResources.pendingLoads.add(key))
            SharedResources.executor.execute(ResultLoaderTask(file, (w * scale).roundToInt(), key, redraw))
        return (r.imageHeight + 8f) * scale
    }

    /** The image file of an embed: relative to the page, or for a wiki embed in the book's assets. */
    private fun imageFile(em: Embed): File? {
        val page = host.currentPage ?: return null
        // Targets with a URL scheme or without an image name are skipped; a query string is cut
        // off and percent escapes are decoded.
        if (!isImageUrl(em.target) || hasUrlScheme(em.target)) return null
        val name = urlDecode(em.target.substringBefore('?'))
        val f = File(page.directory, name)
        if (f.isFile) return f
        // Only an embed with obsidian set falls back to the assets folder under the page's
        // grandparentFile.
        return File(page.grandparentFile, "assets/$name").takeIf { em.obsidian && it.isFile }
    }

    /** An image size arrived: the line needs its room. */
    override fun onLoaded() {
        ActionRunnable(this, 0).invoke()
    }

    /* --- Drawing --- */

    override fun onDraw(canvas: Canvas) {
        // Layers are drawn in order: paper, EditText's text, images, strokes, the live shape,
        // notes, lasso, ruler; each one covers the ones before it.
        drawPaper(canvas)
        super.onDraw(canvas)
        val tops = lineOffsets()
        val l = layout
        if (l != null) for (r in lines) {
            val (file, w) = r.image as? Pair<*, *> ?: continue
            val bmp = SharedResources.imageCache.get((file as File).path) ?: continue
            // An image ends 4 units above the bottom of its run's last layout row, inside the room
            // imageSpace added.
            val bottom = l.getLineBottom(l.getLineForOffset(r.end)) + paddingTop - 4f * scale
            canvas.drawBitmap(bmp, null, RectF(marginLeft, bottom - r.imageHeight * scale, marginLeft + (w as Float) * scale, bottom), null)
        }
        val sel = lassoSel.toHashSet()
        for (s in strokes) {
            val on = s in sel
            canvas.save()
            // Each stroke is moved to its anchor line's top and scaled, so its points draw in note
            // units; selected strokes follow the drag offset.
            canvas.translate(marginLeft + (if (on) dragX else 0f), lineTop(s.anchorLine, tops) + (if (on) dragY else 0f))
            canvas.scale(scale, scale)
            StrokeDrawer.drawStroke(canvas, s, pal.dark, pal.highContrast, if (on) pal.accentColor else null)
            canvas.restore()
        }
        // A recognised shape replaces the live preview until the pen lifts.
        if (mode == EditMode.DRAW && shapesApplied && currentPoints.isNotEmpty()) {
            canvas.save()
            canvas.translate(marginLeft, paddingTop.toFloat())
            canvas.scale(scale, scale)
            StrokeDrawer.drawStroke(canvas, Stroke(penType, penRgba(), penWidth(), 0, ArrayList(currentPoints)), pal.dark, pal.highContrast, null)
            canvas.restore()
        }
        for (n in notes) drawNote(canvas, n, tops)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.5f * density
        paint.color = pal.accentColor
        // The same dashed accent paint serves the lasso outline and the selection box.
        paint.pathEffect = DashPathEffect(floatArrayOf(6f * density, 4f * density), 0f)
        if (lassoPath.size > 1) {
            val p = Path()
            p.moveTo(lassoPath[0].x, lassoPath[0].y)
            for (q in lassoPath) p.lineTo(q.x, q.y)
            canvas.drawPath(p, paint)
        }
        if (lassoSel.isNotEmpty()) canvas.drawRect(selectionBounds(tops).apply { offset(dragX, dragY) }, paint)
        paint.pathEffect = null
        if (ruler.active) drawRuler(canvas)
    }

    private fun drawPaper(c: Canvas) {
        // step is the grid spacing in pixels; paper without a grid stops after the fill. mm paper
        // adds fainter lines at a fifth of the step, and ruled paper draws only horizontal lines.
        c.drawColor(if (paperBg == "paper" && !pal.highContrast) pal.highlightColor else pal.bgAltColor)
        val step = (FileUtils2.getPixelsPerUnit(paperBg) ?: return) * scale
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = max(1f, 0.7f * density)
        fun rules(step: Float, color: Int, vertical: Boolean) {
            paint.color = color
            // Starting at the remainder makes the rulings pass through paddingTop and marginLeft,
            // so the grid lines up with the text top and the column edge.
            var y = paddingTop % step
            while (y < height) { c.drawLine(0f, y, width.toFloat(), y, paint); y += step }
            var x = marginLeft % step
            while (vertical && x < width) { c.drawLine(x, 0f, x, height.toFloat(), paint); x += step }
        }
        // The fine lines replace the border colour's alpha with 0x60.
        if (paperBg == "mm") rules(step / 5f, pal.borderColor and 0xFFFFFF or 0x60000000, true)
        rules(step, pal.borderColor, paperBg != "ruled")
    }

    private fun drawNote(c: Canvas, n: Note, tops: FloatArray) {
        // The transform puts the origin at the note's top centre, turns by angle about that point,
        // scales to note units and shifts left by half the width, so the note draws from (0, 0) at
        // its top-left; local inverts exactly this.
        val h = noteHeight(n)
        val rgb = n.paper.toColorInt()
        c.save()
        c.translate(marginLeft + (n.x + n.width / 2) * scale, lineTop(n.line, tops) + n.y * scale)
        c.rotate(n.angle)
        c.scale(scale, scale)
        c.translate(-n.width / 2, 0f)
        paint.style = Paint.Style.FILL
        if (rgb != null) {
            // A preset without a colour (null) gets no fill; high contrast fills white.
            paint.color = if (pal.highContrast) Color.WHITE else rgb or 0xFF000000.toInt()
            c.drawRect(0f, 0f, n.width, h, paint)
        }
        val selected = n === selectedNote
        paint.style = Paint.Style.STROKE
        // Widths divided by scale keep a constant screen thickness under the note-unit scale.
        paint.strokeWidth = (if (selected) 2f else 1f) * density / scale
        paint.color = if (selected) pal.accentColor else if (pal.highContrast) Color.BLACK else pal.shadowColor
        c.drawRect(0f, 0f, n.width, h, paint)
        // Text on coloured paper is dark grey; on a note without fill it uses the theme's text
        // colour.
        notePaint.color = if (rgb == null) pal.textColor else Color.rgb(34, 34, 34)
        c.save()
        c.translate(NOTE_PAD, NOTE_PAD)
        noteLayout(n).draw(c)
        c.restore()
        // Note ink follows the dark theme only on notes without fill.
        for (s in n.strokes) StrokeDrawer.drawStroke(c, s, pal.dark && rgb == null, pal.highContrast, null)
        if (selected) {
            // The handles are a rotate knob handleGap above the top centre and a resize knob at
            // the bottom-right corner, the same points begin tests.
            val r = 8f * density / scale
            val gap = handleGap()
            c.drawLine(n.width / 2, 0f, n.width / 2, -gap, paint)
            paint.style = Paint.Style.FILL
            c.drawCircle(n.width / 2, -gap, r, paint)
            c.drawCircle(n.width, h, r, paint)
        }
        c.restore()
    }

    private fun drawRuler(c: Canvas) {
        c.save()
        // The ruler is placed in note coordinates from the text top, not anchored to a line, so it
        // stays put while the text moves.
        c.translate(marginLeft + ruler.startX * scale, paddingTop + ruler.startY * scale)
        c.rotate(Math.toDegrees(ruler.snapAngle().toDouble()).toFloat())
        c.scale(scale, scale)
        paint.style = Paint.Style.FILL
        // The fill keeps the surface colour at alpha 0xD0.
        paint.color = pal.surfaceColor and 0xFFFFFF or 0xD0000000.toInt()
        c.drawRect(-RULER_LEN / 2, 0f, RULER_LEN / 2, RULER_W, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = density / scale
        paint.color = pal.textMutedColor
        c.drawRect(-RULER_LEN / 2, 0f, RULER_LEN / 2, RULER_W, paint)
        // Millimetre ticks along the upper edge, longer at half and whole centimetres.
        for (k in 0..(RULER_LEN / MM).toInt()) {
            val x = -RULER_LEN / 2 + k * MM
            // Every tenth tick is 14 units long, every fifth 10, the rest 6.
            c.drawLine(x, 0f, x, if (k % 10 == 0) 14f else if (k % 5 == 0) 10f else 6f, paint)
        }
        c.restore()
    }

    /* --- Notes --- */

    private fun noteLayout(n: Note): StaticLayout = noteLayouts.getOrPut(n.id) {
        // Cached per id; code that changes a note's text or width removes its entry, as resizing
        // and modifySelectedNote do.
        StaticLayout.Builder.obtain(n.text, 0, n.text.length, notePaint, max(1, (n.width - 2 * NOTE_PAD).toInt())).build()
    }

    /** Height in note units: measured from the text for a text note, stored for a handwritten one. */
    fun noteHeight(note: Note): Float = if (note.handwritten) note.height else max(64f, noteLayout(note).height + 2 * NOTE_PAD)

    /**
     * The notes map is taken before fn runs, so undo restores the old state; the cached layout is
     * dropped in case fn changed text, width or kind.
     */
    fun modifySelectedNote(fn: (Note) -> Unit) {
        val n = selectedNote ?: return
        val before = notesMap()
        fn(n)
        noteLayouts.remove(n.id)
        pushHistory(strokeSnapshot(), before)
        invalidate()
    }

    /** A view point in the note's own unrotated units, (0, 0) at its top-left corner. */
    private fun local(n: Note, x: Float, y: Float, tops: FloatArray): PointF {
        // Undoes drawNote's transform: shift to the top centre, rotate back by angle, divide by
        // scale, add half the width. At angle 90, a point scale pixels right of the top centre
        // maps to (width/2, -1), one unit above the unturned top edge.
        val dx = x - marginLeft - (n.x + n.width / 2) * scale
        val dy = y - lineTop(n.line, tops) - n.y * scale
        val a = Math.toRadians(n.angle.toDouble())
        val c = cos(a).toFloat()
        val s = sin(a).toFloat()
        return PointF((dx * c + dy * s) / scale + n.width / 2, (dy * c - dx * s) / scale)
    }

    private fun noteAt(x: Float, y: Float, tops: FloatArray): Note? = notes.lastOrNull {
        val p = local(it, x, y, tops)
        p.x in 0f..it.width && p.y in 0f..noteHeight(it)
    }

    /**
     * 28 dp expressed in note units, so the handle keeps its screen distance at any zoom.
     */
    private fun handleGap() = 28f * density / scale

    /* --- Ink --- */

    fun setLiveInk(v: StrokeView) {
        strokeView = v
    }

    /**
     * Stored kinds 2 and 3 select fountain pen and pencil; any other value, including a missing
     * one, gives the plain pen. The marker comes from the tool in begin, not from here.
     */
    fun loadPenType(): PenType = when (prefs.sp.getInt("pen_kind", 0)) {
        2 -> PenType.FOUNTAIN
        3 -> PenType.PENCIL
        else -> PenType.PEN
    }

    private fun penRgba() = rgbaChannels(if (penType == PenType.MARKER) prefs.markerColor() else prefs.penColor())

    private fun penWidth() = if (penType == PenType.MARKER) prefs.markerWidth() else prefs.penWidth()

    /** Turns [currentPoints] into a stroke anchored to the line its first point lies on, or into ink of the note drawn in. */
    fun commitStroke(lineTops: FloatArray) {
        // Points are smoothed first; an empty result commits nothing but still resets the gesture
        // state below.
        val pts = smoothPoints(ArrayList(currentPoints))
        val note = inkNote
        if (pts.isNotEmpty()) {
            if (note != null) {
                val before = notesMap()
                // Note ink goes from note coordinates back to view pixels and then into the note's
                // local units, so it moves and turns with the note.
                note.strokes.add(Stroke(penType, penRgba(), penWidth(), 0, pts.map {
                    val p = local(note, it.x * scale + marginLeft, it.y * scale + paddingTop, lineTops)
                    PressurePoint(p.x, p.y, it.pressure)
                }))
                pushHistory(strokeSnapshot(), before)
            } else {
                val before = strokeSnapshot()
                // Page ink starts with anchor 0 and points measured from the text top;
                // offsetStroke then re-anchors it to the line under its first point.
                strokes.add(offsetStroke(Stroke(penType, penRgba(), penWidth(), 0, pts), 0f, 0f, lineTops))
                pushHistory(before, null)
            }
        }
        currentPoints.clear()
        inkNote = null
        mode = EditMode.NONE
        shapesApplied = false
        shapeSnap = null
        removeCallbacks(shapeTask)
        strokeView?.let { post(TaskRunnable(1, it)) }
        invalidate()
    }

    /**
     * With shapeSnap set, the point is projected onto a ruler edge: its coordinate u along the
     * ruler is kept, the distance across is replaced by the edge, and both are turned back by the
     * ruler angle. At angle 0 with edge 56, a pen at startX + 100 lands on (startX + 100, startY +
     * 56).
     */
    private fun addPoint(x: Float, y: Float, pressure: Float) {
        var (nx, ny) = viewToNote(x, y)
        val edge = shapeSnap
        if (edge != null) {
            val u = ruler.toLocal(nx, ny).first
            val a = ruler.snapAngle()
            nx = ruler.startX + u * cos(a) - edge * sin(a)
            ny = ruler.startY + u * sin(a) + edge * cos(a)
        }
        currentPoints.add(PressurePoint(nx, ny, pressure))
        val sv = strokeView ?: return
        val (ox, oy) = origin()
        sv.paint.color = StrokeDrawer.adjustedColor(penRgba(), pal.dark, pal.highContrast, 1f)
        // The overlay sits on the pen surface, so points are shifted by the scroll offsets from
        // origin.
        sv.xs.append(nx * scale + marginLeft - ox)
        sv.ys.append(ny * scale + paddingTop - oy)
        // The width is twice the stroke radius for this pressure, in pixels.
        sv.widths.append(2 * strokeRadius(penType, penWidth(), pressure, null) * scale)
        sv.active = true
        sv.invalidate()
    }

    /** Erases at a view point, on the way from [lastPoint]: whole strokes, or with "eraser_point" only what the eraser covers. */
    fun applyAt(x: Float, y: Float, lineTops: FloatArray) {
        // Eraser radius in note units, 8 unless set.
        val r = prefs.sp.getFloat("eraser_size", 8f)
        val precise = prefs.sp.getBoolean("eraser_point", false)
        val last = lastPoint
        // Between two events the eraser steps every half radius in pixels, so fast moves still
        // erase what lies between. 40 px moved with radius 8 at scale 2 gives 40 / 8 = 5 steps.
        val steps = if (last == null) 1 else max(1, (hypot(x - last.x, y - last.y) / (r * scale * 0.5f)).toInt())
        for (k in 1..steps) {
            val px = if (last == null) x else last.x + (x - last.x) * k / steps
            val py = if (last == null) y else last.y + (y - last.y) * k / steps
            val it = strokes.listIterator()
            while (it.hasNext()) {
                val s = it.next()
                // Each stroke is tested in its own frame: x from the column edge, y from its
                // anchor line's top.
                val ux = (px - marginLeft) / scale
                val uy = (py - lineTop(s.anchorLine, lineTops)) / scale
                if (!precise) {
                    if (s.isNear(ux, uy, r)) { it.remove(); changed = true }
                } else {
                    // crackFragment gives null on a miss. On a hit, the stroke is replaced in
                    // place by its pieces through the iterator; add inserts them before the
                    // cursor, so this pass does not visit them again.
                    val parts = s.crackFragment(ux, uy, r) ?: continue
                    it.remove()
                    for (p in parts) it.add(p)
                    changed = true
                }
            }
        }
        lastPoint = PointF(x, y)
    }

    /** A copy moved by (dx, dy) note units and anchored to the line its first point then lies on. */
    fun offsetStroke(s: Stroke, dx: Float, dy: Float, lineTops: FloatArray): Stroke {
        val top = lineTop(s.anchorLine, lineTops)
        val li = indexAtOrBefore(lineTops, top + (s.points.first().y + dy) * scale)
        val shift = dy + (top - lineTop(li, lineTops)) / scale
        // rgba is copied, so the new stroke does not share its array with the old one.
        return Stroke(s.tool, s.rgba.copyOf(), s.width, li, s.points.map { PressurePoint(it.x + dx, it.y + shift, it.pressure) })
    }

    /** Copies the lasso selection to the clipboard, its points in note coordinates. */
    fun copyLassoToClipboard() {
        val tops = lineOffsets()
        clipboard.clear()
        for (s in lassoSel) {
            // d moves points from the anchor line's frame to the text top; the copies carry anchor
            // 0.
            val d = (lineTop(s.anchorLine, tops) - paddingTop) / scale
            clipboard.add(Stroke(s.tool, s.rgba.copyOf(), s.width, 0, s.points.map { PressurePoint(it.x, it.y + d, it.pressure) }))
        }
    }

    fun clearLasso() {
        lassoSel.clear()
        host.refreshBars()
        invalidate()
    }

    private fun selectionBounds(tops: FloatArray): RectF {
        // The rectangle starts inverted, so the first union sets it.
        val r = RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        for (s in lassoSel) {
            val top = lineTop(s.anchorLine, tops)
            r.union(s.bounds.left * scale + marginLeft, s.bounds.top * scale + top, s.bounds.right * scale + marginLeft, s.bounds.bottom * scale + top)
        }
        return r
    }

    /**
     * Even-odd ray casting: each polygon edge, including the closing edge through j, that a
     * rightward ray from the point crosses flips inside; an odd count means inside.
     */
    private fun inLasso(x: Float, y: Float): Boolean {
        var inside = false
        var j = lassoPath.size - 1
        for (i in lassoPath.indices) {
            val a = lassoPath[i]
            val b = lassoPath[j]
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside
            j = i
        }
        return inside
    }

    /* --- Touch --- */

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!isEnabled) return super.onTouchEvent(e)
        val x = e.x
        val y = e.y
        val tops = lineOffsets()
        val action = e.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x; downY = y; moved = false
            // The mode chosen on the down event holds for the whole gesture.
            mode = begin(e, x, y, tops)
            if (mode == EditMode.NONE) return super.onTouchEvent(e)
            // A TAP leaves the scrolling parents free to take the gesture as a scroll.
            if (mode != EditMode.TAP) parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }
        if (abs(x - downX) > slop || abs(y - downY) > slop) moved = true
        val end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
        when (mode) {
            EditMode.NONE -> {
                // Text tool: a tap on a link, tag or task box acts instead of placing the caret.
                if (action == MotionEvent.ACTION_UP && !moved && e.eventTime - e.downTime < ViewConfiguration.getLongPressTimeout() && tapText(x, y))
                    e.action = MotionEvent.ACTION_CANCEL
                return super.onTouchEvent(e)
            }
            EditMode.DRAW -> {
                if (!shapesApplied) {
                    // Batched historical samples are added before the current one, so no reported
                    // sample is lost.
                    for (h in 0 until e.historySize) addPoint(e.getHistoricalX(h), e.getHistoricalY(h), pressure(e, e.getHistoricalPressure(h)))
                    addPoint(x, y, pressure(e, e.pressure))
                    // Moving more than 3 dp restarts the rest timer, so shape recognition waits
                    // until the pen holds still.
                    if (hypot(x - restX, y - restY) > 3f * density) restPen(x, y)
                }
                if (end) commitStroke(tops)
            }
            EditMode.ERASE -> {
                for (h in 0 until e.historySize) applyAt(e.getHistoricalX(h), e.getHistoricalY(h), tops)
                applyAt(x, y, tops)
                if (end) {
                    // One history entry per erase gesture, and only if something was erased.
                    if (changed) pushHistory(snapshot!!, null)
                    snapshot = null
                    lastPoint = null
                }
            }
            EditMode.LASSO -> {
                lassoPath.add(PointF(x, y))
                if (end) {
                    lassoSel.clear()
                    if (lassoPath.size > 2) for (s in strokes) {
                        val top = lineTop(s.anchorLine, tops)
                        // A stroke is picked when more than half of its points fall inside the
                        // outline: 6 of 10 qualifies, 5 does not.
                        if (s.points.count { inLasso(it.x * scale + marginLeft, it.y * scale + top) } * 2 > s.points.size) lassoSel.add(s)
                    }
                    lassoPath.clear()
                    host.refreshBars()
                }
            }
            EditMode.DRAG -> {
                dragX = x - downX
                dragY = y - downY
                // A drag within the slop changes nothing. Strokes are replaced by re-anchored
                // copies at their old indices, and the selection switches to those copies so a
                // further drag still finds them.
                if (end && moved) {
                    val before = strokeSnapshot()
                    val copies = lassoSel.map { s ->
                        offsetStroke(s, dragX / scale, dragY / scale, tops).also { val i = strokes.indexOf(s); if (i >= 0) strokes[i] = it }
                    }
                    lassoSel.clear()
                    lassoSel.addAll(copies)
                    pushHistory(before, null)
                }
                if (end) { dragX = 0f; dragY = 0f }
            }
            EditMode.NOTE, EditMode.ROTATE, EditMode.RESIZE -> {
                val n = target!!
                when (mode) {
                    EditMode.NOTE -> { n.x = startX + (x - downX) / scale; n.y = startY + (y - downY) / scale }
                    // The angle runs from straight up to the finger, around the note's top centre:
                    // a finger directly to the right gives 90.
                    EditMode.ROTATE -> n.angle = Math.toDegrees(atan2(x - marginLeft - (n.x + n.width / 2) * scale,
                        lineTop(n.line, tops) + n.y * scale - y).toDouble()).toFloat()
                    else -> {
                        val p = local(n, x, y, tops)
                        // Width is held to 90..900 units. Height is set only for handwritten notes
                        // (64..2000), because text notes take their height from the text.
                        n.width = p.x.coerceIn(90f, 900f)
                        if (n.handwritten) n.height = p.y.coerceIn(64f, 2000f)
                        noteLayouts.remove(n.id)
                    }
                }
                if (end && moved) {
                    // The note moves to the line its top now lies on.
                    val top = lineTop(n.line, tops) + n.y * scale
                    n.line = indexAtOrBefore(tops, top)
                    n.y = (top - lineTop(n.line, tops)) / scale
                    pushHistory(strokeSnapshot(), notesBefore)
                }
            }
            EditMode.RULER -> moveRuler(e)
            else -> if (action == MotionEvent.ACTION_UP && !moved) {
                selectedNote = target
                host.refreshBars()
            }
        }
        if (end) mode = EditMode.NONE
        invalidate()
        return true
    }

    /** Picks what the gesture starting here does, from the tool, the pointer, the settings and what lies under it. */
    private fun begin(e: MotionEvent, x: Float, y: Float, tops: FloatArray): EditMode {
        // The eraser end of a stylus erases; a held side button maps through penButton, and "none"
        // or any other value keeps the tool.
        val type = e.getToolType(0)
        val stylus = type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER
        var t = tool
        if (type == MotionEvent.TOOL_TYPE_ERASER) t = ToolType.ERASER
        else if (stylus && e.isButtonPressed(MotionEvent.BUTTON_STYLUS_PRIMARY)) t = when (prefs.penButton()) {
            "eraser" -> ToolType.ERASER
            "lasso" -> ToolType.LASSO
            "marker" -> ToolType.MARKER
            else -> t
        }
        // With pen_always_draws, which is on unless turned off, a stylus in the text tool writes.
        if (t == ToolType.TEXT && stylus && prefs.sp.getBoolean("pen_always_draws", true)) t = ToolType.PEN
        // Fingers draw only with finger_draws; otherwise a finger in a drawing tool falls through
        // to TAP below.
        val draws = stylus || prefs.sp.getBoolean("finger_draws", false)
        val pen = draws && (t == ToolType.PEN || t == ToolType.MARKER)
        val sel = selectedNote
        // The selected note's handles and body are tested before the ruler and the tools; a pen
        // over a handwritten selected note draws into it instead of moving it.
        if (sel != null) {
            val p = local(sel, x, y, tops)
            // Hit radius of 24 dp, in note units.
            val r = 24f * density / scale
            target = sel; notesBefore = notesMap(); startX = sel.x; startY = sel.y
            if (hypot(p.x - sel.width / 2, p.y + handleGap()) < r) return EditMode.ROTATE
            if (hypot(p.x - sel.width, p.y - noteHeight(sel)) < r) return EditMode.RESIZE
            if (p.x in 0f..sel.width && p.y in 0f..noteHeight(sel) && !(pen && sel.handwritten)) return EditMode.NOTE
        }
        val (nx, ny) = viewToNote(x, y)
        val (u, v) = ruler.toLocal(nx, ny)
        // The ruler takes touches along its length and up to SNAP units beyond either long edge.
        val onRuler = ruler.active && abs(u) <= RULER_LEN / 2 && v > -SNAP && v < RULER_W + SNAP
        // Only non-stylus pointers move the ruler; a stylus on it draws along an edge.
        if (onRuler && !stylus) {
            ruler.startGesture(nx, ny, null)
            return EditMode.RULER
        }
        if (t == ToolType.LASSO) {
            if (lassoSel.isNotEmpty() && selectionBounds(tops).contains(x, y)) return EditMode.DRAG
            lassoPath.clear()
            lassoPath.add(PointF(x, y))
            return EditMode.LASSO
        }
        target = noteAt(x, y, tops)
        // target?.handwritten != false holds with no note under the pen or with a handwritten one;
        // over a text note the pen falls through to TAP.
        if (pen && target?.handwritten != false) {
            inkNote = target
            penType = if (t == ToolType.MARKER) PenType.MARKER else loadPenType()
            // A pen in the ruler's upper half snaps to edge 0, otherwise to RULER_W.
            shapeSnap = if (onRuler) (if (v < RULER_W / 2) 0f else RULER_W) else null
            shapesApplied = false
            currentPoints.clear()
            addPoint(x, y, pressure(e, e.pressure))
            restPen(x, y)
            return EditMode.DRAW
        }
        if (t == ToolType.ERASER && draws) {
            snapshot = strokeSnapshot()
            changed = false
            lastPoint = null
            applyAt(x, y, tops)
            return EditMode.ERASE
        }
        // A note under a non-drawing touch, or any tool other than text, gives TAP; selection is
        // then decided on the lift.
        if (target != null || t != ToolType.TEXT) return EditMode.TAP
        // The text tool on empty space drops the note selection and lets EditText handle the
        // touch.
        if (sel != null) {
            selectedNote = null
            host.refreshBars()
            invalidate()
        }
        return EditMode.NONE
    }

    /** The pen moved: shape recognition waits for it to rest again. */
    private fun restPen(x: Float, y: Float) {
        restX = x; restY = y
        removeCallbacks(shapeTask)
        postDelayed(shapeTask, 600L)
    }

    /**
     * Finger touches use a fixed 0.5; other pointers are clamped to 0..1.
     */
    private fun pressure(e: MotionEvent, p: Float) = if (e.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) 0.5f else p.coerceIn(0f, 1f)

    /** One finger moves the ruler, two turn it about their midpoint. */
    private fun moveRuler(e: MotionEvent) {
        // With two fingers, the midpoint drives the position and the line between them drives the
        // angle. On POINTER_UP the lifting finger is ignored, and index 1 is used when index 0
        // lifts.
        val two = e.pointerCount >= 2 && e.actionMasked != MotionEvent.ACTION_POINTER_UP
        val k = if (e.actionMasked == MotionEvent.ACTION_POINTER_UP && e.actionIndex == 0) 1 else 0
        val (mx, my) = viewToNote(if (two) (e.getX(0) + e.getX(1)) / 2 else e.getX(k), if (two) (e.getY(0) + e.getY(1)) / 2 else e.getY(k))
        val angle = if (two) atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)) else 0f
        // A finger arriving or leaving restarts the gesture from the current position, so the
        // ruler does not jump when the finger count changes.
        if (e.actionMasked == MotionEvent.ACTION_POINTER_DOWN || e.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            ruler.startGesture(mx, my, if (two) angle else null)
            return
        }
        // The ruler's start offset from the gesture's first point is turned by d and added to the
        // new midpoint, so the ruler rotates about the fingers. With one finger d is 0 and it only
        // slides.
        val d = if (two && ruler.hasGestureAngle) angle - ruler.gestureAngle else 0f
        val rx = ruler.prevStartX - ruler.currX
        val ry = ruler.prevStartY - ruler.currY
        ruler.startX = mx + rx * cos(d) - ry * sin(d)
        ruler.startY = my + rx * sin(d) + ry * cos(d)
        ruler.startAngle = ruler.prevStartAngle + d
    }

    /** A tap in the text tool on a task box, wiki link, link or tag; true when it acted. */
    private fun tapText(x: Float, y: Float): Boolean {
        // The run is the last one starting at or before the offset, which is the tapped line.
        val off = getOffsetForPosition(x, y)
        val r = lines.lastOrNull { it.start <= off } ?: return false
        val rel = off - r.start
        val box = { s: SpanStyle -> s == SpanStyle.CHECKBOX_OPEN || s == SpanStyle.CHECKBOX_DONE }
        val sp = r.block.spans.firstOrNull {
            // A tap exactly at a box's end offset still hits the box; links and tags need an
            // offset inside the span.
            rel >= it.start && (rel < it.end || rel == it.end && box(it.style)) &&
                (box(it.style) || it.style == SpanStyle.WIKILINK || it.style == SpanStyle.LINK || it.style == SpanStyle.TAG)
        } ?: return false
        // LinkAction kinds 0, 1 and 2 receive wiki links, links and tags with the span's data; a
        // span without data is not handled.
        when (sp.style) {
            SpanStyle.WIKILINK -> LinkAction(this, sp.data ?: return false, 0).run()
            SpanStyle.LINK -> LinkAction(this, sp.data ?: return false, 1).run()
            SpanStyle.TAG -> LinkAction(this, sp.data ?: return false, 2).run()
            else -> SpaceToggle(this, r, r.block.checkboxAt ?: return false).invoke()
        }
        return true
    }

    companion object {
        private const val NOTE_PAD = 12f
        private const val NOTE_TEXT = 15f
        private const val RULER_LEN = 600f
        private const val RULER_W = 56f
        private const val SNAP = 16f
        private const val MM = 3.7795277f

        /** Lasso clipboard, shared by every page. */
        val clipboard = ArrayList<Stroke>()

        /** Index of the last line whose top is at or above [y]; 0 above the first. */
        fun indexAtOrBefore(tops: FloatArray, y: Float): Int {
            // Binary search over ascending tops: for tops [0, 40, 90], y 50 gives 1, y -5 gives 0
            // and y 200 gives 2.
            var lo = 0
            var hi = tops.size - 1
            var found = 0
            while (lo <= hi) {
                val m = (lo + hi) / 2
                if (tops[m] <= y) { found = m; lo = m + 1 } else hi = m - 1
            }
            return found
        }

        /** The channels of an ARGB colour as [r, g, b, a]. */
        fun rgbaChannels(color: Int) = intArrayOf(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color))
    }
}
