/*
 * Robolectric tests that drive the editor view with synthetic stylus and finger events and check
 * its strokes, notes, lasso, ruler, shape recognition, ink colour and markup spans. Each test gets
 * a freshly started activity. load feeds text, encoded ink and note files to the editor and idles
 * the main looper. at turns note units relative to a line's top into view pixels by the editor's
 * left margin, scale and line offsets. gesture replays those points as one down, moves and one up.
 * EditorController kind 4 is used as undo, and kind 3 is invoked before the ruler is used.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import app.notes.CustomColor
import app.notes.PenType
import app.notes.PressurePoint
import app.notes.Stroke
import app.notes.encodeInk
import app.notes.parseSticker
import io.github.ixlevel.AppStart
import io.github.ixlevel.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import widgets.ToolType

/** The editor's own rules, on the page the app shows after its first start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class InkNoteViewTest {
    private lateinit var a: MainActivity
    private lateinit var e: InkNoteView
    private val pen = MotionEvent.TOOL_TYPE_STYLUS
    private val finger = MotionEvent.TOOL_TYPE_FINGER

    @Before
    fun start() {
        // Each test starts from the activity AppStart.firstRun returns, and uses its editor.
        a = AppStart.firstRun("", false).get()
        e = a.editor
    }

    private fun load(text: String, strokes: List<Stroke> = emptyList(), notes: Map<String, String> = emptyMap()) {
        // An empty stroke list is sent as an empty byte array rather than encoded.
        e.load(text, if (strokes.isEmpty()) ByteArray(0) else encodeInk(strokes), notes, "plain")
        // Idling runs whatever load posted to the main looper, so line offsets exist before the
        // test measures them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun line(vararg xs: Float, y: Float = 10f, anchor: Int = 0) =
        Stroke(PenType.PEN, intArrayOf(0, 0, 0, 255), 2f, anchor, xs.map { PressurePoint(it, y, 0.5f) })

    /** View point of note units (x, dy) below the top of [line]. */
    private fun at(x: Float, line: Int, dy: Float) = Pair(e.marginLeft + x * e.scale, e.lineOffsets()[line] + dy * e.scale)

    /** Down, moves and up through the points; [hold] ms pass before the up. */
    private fun gesture(tool: Int, vararg pts: Pair<Float, Float>, button: Int = 0, hold: Long = 0) = pts.forEachIndexed { i, (x, y) ->
        val p = MotionEvent.PointerProperties().also { it.id = 0; it.toolType = tool }
        val c = MotionEvent.PointerCoords().also { it.x = x; it.y = y; it.pressure = 0.6f }
        // The first point is the down and the last the up, with moves between; two points give a
        // down and an up with no move.
        val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == pts.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        // The clock advances only before the up, so a long hold lets the editor's delayed work
        // fire while the pen still rests.
        if (action == MotionEvent.ACTION_UP) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold))
        // Event times are 20 ms apart and the source is the touchscreen; button carries the stylus
        // button state.
        val ev = MotionEvent.obtain(0L, i * 20L, action, 1, arrayOf(p), arrayOf(c), 0, button, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        e.onTouchEvent(ev)
        ev.recycle()
    }

    private fun undo() = EditorController(a, 4).invoke(Unit)

    @Test
    fun notesExportAsLoadedAndRoundTripTheirChanges() {
        // Note front matter followed by its text; it is compared byte for byte after export.
        val md = "---\nbreite: 220\nwinkel: 3\nx: 610\ny: 8\nart: text\nzeile: 1\nfarbe: weiß\n---\nEinkaufen\n"
        load("a\nb\n", notes = mapOf("z1" to md))
        // An untouched note exports exactly as it was loaded.
        assertEquals(md, e.notesMap()["z1"])
        val n = e.notes.single()
        n.handwritten = true; n.height = 150f; n.angle = -12.5f; n.paper = CustomColor(0x123456)
        n.strokes.add(Stroke(PenType.PENCIL, intArrayOf(1, 2, 3, 255), 2f, 0, listOf(PressurePoint(1f, 2f, 0.5f), PressurePoint(3f, 4f, 0.7f))))
        val back = parseSticker("z1", e.notesMap()["z1"]!!)
        assertEquals(listOf<Any>(true, 150f, -12.5f, 610f, 8f, 1, "Einkaufen", 0x123456),
            listOf(back.handwritten, back.height, back.angle, back.x, back.y, back.line, back.text, back.paper.toColorInt()!!))
        assertEquals(PenType.PENCIL, back.strokes.single().tool)
        // Per-point pressure survives the round trip, checked on the last point's 0.7.
        assertEquals(0.7f, back.strokes.single().points.last().pressure)
    }

    @Test
    fun thePenWritesInTheTextToolAndItsStrokeKeepsToItsLine() {
        load("eins\nzwei\ndrei\n")
        gesture(pen, at(10f, 1, 5f), at(60f, 1, 5f), at(110f, 1, 5f))
        // The live layer shows the line until the stroke is drawn in the editor.
        assertEquals(3, a.live.xs.count)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, a.live.xs.count)
        val s = e.strokes.single()
        // Points are stored relative to the anchor line's top in note units, so they read back as
        // the 10 and 5 given to at.
        assertEquals(1, s.anchorLine)
        assertEquals(5f, s.points[0].y, 0.01f)
        assertEquals(10f, s.points[0].x, 0.01f)
        // Inserting a line above moves the anchor from 1 to 2, so ink follows its text.
        e.text.insert(0, "neu\n")
        assertEquals(2, s.anchorLine)
        assertEquals(0, InkNoteView.indexAtOrBefore(e.lineOffsets(), -5f))
    }

    @Test
    fun thePenButtonErasesPreciselySplittingAStrokeAndUndoJoinsIt() {
        a.prefs.sp.edit().putBoolean("eraser_point", true).putFloat("eraser_size", 4f).commit()
        load("eins\n", listOf(line(0f, 200f)))
        a.setTool(ToolType.PEN)
        // With the stylus button held, the pen crosses the stroke vertically at x 100 and erases
        // instead of writing.
        gesture(pen, at(100f, 0, -10f), at(100f, 0, 30f), button = MotionEvent.BUTTON_STYLUS_PRIMARY)
        assertEquals(2, e.strokes.size)
        // The cut leaves each piece ending more than 4 units away from x 100.
        assertTrue(e.strokes[0].points.last().x < 96f && e.strokes[1].points.first().x > 104f)
        undo()
        assertEquals(1, e.strokes.size)
    }

    @Test
    fun lassoSelectsTheStrokesItEnclosesAndDragsThem() {
        load("eins\nzwei\n", listOf(line(0f, 50f), line(300f, 350f)))
        a.setTool(ToolType.LASSO)
        // A closed finger loop from x -10 to 60 that encloses only the first stroke.
        gesture(finger, at(-10f, 0, -5f), at(60f, 0, -5f), at(60f, 0, 30f), at(-10f, 0, 30f), at(-10f, 0, -5f))
        assertEquals(listOf(e.strokes[0]), e.lassoSel)
        // A pen drag from 25 to 125, starting inside the selection, moves it by 100, so its first
        // point goes from x 0 to 100 and stays selected.
        gesture(pen, at(25f, 0, 10f), at(75f, 0, 10f), at(125f, 0, 10f))
        assertEquals(100f, e.strokes[0].points[0].x, 0.5f)
        assertEquals(e.strokes[0], e.lassoSel.single())
    }

    @Test
    fun aNoteIsSelectedByTapMovedTurnedAndSizedByItsHandlesAndLetGoByATapElsewhere() {
        load("eins\nzwei\ndrei\n", notes = mapOf("z" to "---\nx: 100\ny: 0\nzeile: 0\n---\nHallo\n"))
        val n = e.notes.single()
        // A tap inside the note selects it.
        gesture(finger, at(210f, 0, 20f), at(210f, 0, 20f))
        assertEquals(n, e.selectedNote)
        val down = (e.lineOffsets()[2] - e.lineOffsets()[0]) / e.scale + 3f
        gesture(finger, at(210f, 0, 20f), at(235f, 0, 20f + down / 2), at(260f, 0, 20f + down))
        assertEquals(2, n.line)
        assertEquals(150f, n.x, 0.01f)
        assertEquals(3f, n.y, 0.01f)
        val (px, py) = at(n.x + n.width / 2, 2, n.y)
        // The drag starts 28 dp above the note's top centre and ends 100 px to the right at top
        // level, a quarter turn.
        gesture(finger, Pair(px, py - 28f * e.density), Pair(px + 100f, py))
        assertEquals(90f, n.angle, 0.5f)
        undo()
        val m = e.notes.single()
        // After undo the note is fetched again from the list, and its angle is back to 0.
        assertEquals(0f, m.angle)
        // Its lower right handle sizes it.
        gesture(finger, at(m.x + 10f, 2, m.y + 10f), at(m.x + 10f, 2, m.y + 10f))
        // The lower right corner in view pixels, using the note's drawn height.
        val (rx, ry) = at(m.x + m.width, 2, m.y + e.noteHeight(m))
        gesture(finger, Pair(rx, ry), Pair(rx + 40f * e.scale, ry))
        // Dragging that corner 40 units to the right must give a width of 260.
        assertEquals(260f, m.width, 0.01f)
        // A tap on the text away from the note clears the selection.
        gesture(finger, at(10f, 0, 5f), at(10f, 0, 5f))
        assertNull(e.selectedNote)
    }

    @Test
    fun holdingThePenStillTurnsTheStrokeIntoItsShape() {
        load("eins\n")
        // A nearly straight pen path whose last point repeats, held 700 ms before the up so shape
        // recognition can run.
        gesture(pen, at(0f, 0, 10f), at(60f, 0, 11f), at(120f, 0, 10f), at(200f, 0, 12f), at(200f, 0, 12f), hold = 700)
        assertEquals("Linie erkannt", ShadowToast.getTextOfLatestToast())
        // The recognised line ends at the last point's y of 12.
        assertEquals(12f, e.strokes.single().points.last().y, 0.01f)
        a.prefs.sp.edit().putBoolean("shapes", false).commit()
        gesture(pen, at(0f, 0, 10f), at(60f, 0, 11f), at(120f, 0, 10f), at(200f, 0, 12f), at(200f, 0, 12f), hold = 700)
        // With shapes turned off, the same hold keeps all 5 raw points.
        assertEquals(5, e.strokes.last().points.size)
    }

    @Test
    fun inkIsDrawnInThePalettesDarkColour() {
        load("eins\n", listOf(line(0f, 50f)))
        // Applies ThemePalette(true, false) at the current zoom; the stroke's paint must then
        // carry rgb 235, 235, 235.
        e.applyStyle(ThemePalette(true, false), e.zoom, "plain")
        val c = Canvas()
        // The shadowed Canvas records each drawn path, so the first path's paint can be read.
        e.draw(c)
        assertEquals(Color.rgb(235, 235, 235), shadowOf(c).getDrawnPathPaint(0).color)
    }

    @Test
    fun fingerPenAndPenButtonDrawAsTheSettingsSay() {
        load("eins\n")
        a.setTool(ToolType.PEN)
        gesture(finger, at(10f, 0, 5f), at(60f, 0, 5f))
        // By default a finger in the pen tool draws nothing.
        assertEquals(0, e.strokes.size)
        // These settings let fingers draw, stop the pen from drawing in every tool, and map the
        // stylus button to the marker.
        a.prefs.sp.edit().putBoolean("finger_draws", true).putBoolean("pen_always_draws", false).putString("pen_button", "marker").commit()
        gesture(finger, at(10f, 0, 5f), at(60f, 0, 5f))
        assertEquals(1, e.strokes.size)
        // The stylus button now draws a marker stroke instead of erasing.
        gesture(pen, at(10f, 0, 5f), at(60f, 0, 5f), button = MotionEvent.BUTTON_STYLUS_PRIMARY)
        assertEquals(PenType.MARKER, e.strokes.last().tool)
        a.setTool(ToolType.TEXT)
        gesture(pen, at(10f, 0, 5f), at(60f, 0, 5f))
        // In the text tool the pen no longer draws, so the count stays at 2.
        assertEquals(2, e.strokes.size)
    }

    @Test
    fun theRulerMovesUnderAFingerAndHoldsThePenToItsEdge() {
        load("eins\nzwei\n")
        EditorController(a, 3).invoke(Unit)
        val r = e.ruler
        val (x0, y0) = Pair(r.startX, r.startY)
        // Unlike at, this measures from the top padding rather than a line, matching the ruler's
        // coordinates.
        val note = { x: Float, y: Float -> Pair(e.marginLeft + x * e.scale, e.paddingTop + y * e.scale) }
        // The finger drag starts 20 units below the ruler's start and moves by 20 and 20, and the
        // ruler follows by the same amount.
        gesture(finger, note(x0, y0 + 20f), note(x0 + 10f, y0 + 30f), note(x0 + 20f, y0 + 40f))
        assertEquals(x0 + 20f, r.startX, 0.01f)
        assertEquals(y0 + 20f, r.startY, 0.01f)
        // The pen wanders between 15 and 18 units below the ruler's moved start.
        gesture(pen, note(x0 - 50f, y0 + 18f), note(x0 + 50f, y0 + 15f), note(x0 + 150f, y0 + 17f))
        val s = e.strokes.single()
        val top = (e.lineOffsets()[s.anchorLine] - e.paddingTop) / e.scale
        // Each point, shifted from line-relative to page units by the anchor line's top, lies on
        // the ruler's start y.
        assertTrue(s.points.all { Math.abs(it.y + top - r.startY) < 0.01f })
    }

    @Test
    fun tappingATaskBoxTicksIt() {
        load("- [ ] offen\n")
        // The x of offset 2, the box's opening bracket, plus 4 px.
        val x = e.paddingLeft + e.layout.getPrimaryHorizontal(2) + 4f
        TapOffset.offset = 3
        gesture(finger, at(0f, 0, 10f).copy(first = x), at(0f, 0, 10f).copy(first = x))
        assertEquals("- [x] offen\n", e.text.toString())
    }

    @Test
    fun thePenInksAHandwrittenNoteInItsOwnUnits() {
        load("eins\n", notes = mapOf("h" to "---\nart: handschrift\nx: 100\nzeile: 0\n---\n"))
        // Pen ink over the note goes into the note, not onto the page.
        gesture(pen, at(150f, 0, 50f), at(200f, 0, 60f))
        assertTrue(e.strokes.isEmpty())
        val p = e.notes.single().strokes.single().points[0]
        // The page point x 150, y 50 becomes 50, 50 in the note's units, after subtracting its x
        // of 100; values are rounded to two decimals.
        assertEquals(listOf(50f, 50f), listOf(p.x, p.y).map { Math.round(it * 100) / 100f })
    }

    @Test
    fun markupStylesLiveAndAFenceRestylesTheLinesBelow() {
        load("titel\ntext\n")
        // Typing a heading marker styles the line at once.
        e.text.insert(0, "# ")
        assertEquals(1, e.text.getSpans(0, 3, ScaleTextSpan::class.java).size)
        // A fence inserted above removes the heading's ScaleTextSpan, and the lines below it carry
        // a ScaleSpan.
        e.text.insert(0, "```\n")
        assertEquals(0, e.text.getSpans(4, 6, ScaleTextSpan::class.java).size)
        assertTrue(e.text.getSpans(e.text.length - 2, e.text.length - 1, ScaleSpan::class.java).isNotEmpty())
    }
}
