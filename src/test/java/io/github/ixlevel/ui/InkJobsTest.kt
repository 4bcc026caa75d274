/*
 * Drives the main screen's ink tools the way a user would. It taps toolbar buttons by their label
 * through AppStart.click and picks swatches from the latest dialog's colour grid. It also sends
 * hand-built stylus or finger MotionEvents to the editor or to the page host. The welcome page
 * from the first run holds five strokes, so a count of 6 means one new line was drawn and 5 means
 * the page's own strokes. After each gesture the main looper is run forward, so posted work has
 * settled before the asserts read editor, prefs and toolbar state.
 */
package io.github.ixlevel.ui

import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import app.editor.DeviceSupport
import app.editor.DialogHelper
import app.editor.FileUtils2
import app.editor.InkNoteView
import app.editor.ToolbarIcon
import app.notes.PenType
import app.notes.encodeInk
import io.github.ixlevel.AppStart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.editor.TapOffset
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import widgets.ToolType
import java.io.File
import java.time.Duration

/** The tool bar's pen, marker, eraser, ruler, lasso and undo, and the direct pen, from the main screen. */
@RunWith(RobolectricTestRunner::class)
// The tap shadow on every test that builds the editor: Robolectric keeps the shadow a view class first got.
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class InkJobsTest {
    /**
     * The controller is kept so a test can also drive window focus, as the direct-pen test does.
     */
    private lateinit var c: ActivityController<MainActivity>
    private lateinit var a: MainActivity

    @Before
    fun start() {
        // Each test takes its own controller and activity from AppStart.firstRun.
        c = AppStart.firstRun("", false)
        a = c.get()
    }

    /**
     * Runs every main-looper task that falls due within the next 100 ms, so short delayed posts
     * also run, not only those queued for now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun click(text: String) = AppStart.click(a, text)
    /**
     * Gathers every view under the latest dialog's decor view and requires exactly one GridLayout,
     * since single() throws on zero or two. It clicks that grid's child at index i, so it only
     * works while a colour dialog is the newest dialog.
     */
    private fun swatch(i: Int) = ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
        .filterIsInstance<GridLayout>().single().getChildAt(i).performClick()
    /** A stylus line through view points of [target], with the given tool type. */
    private fun stroke(target: View, tool: Int, vararg pts: Pair<Float, Float>) {
        // Each pair becomes one event: the first is DOWN, the last is UP and any in between are
        // MOVE, stepping 20 ms apart. Three points give DOWN at 0, MOVE at 20 and UP at 40. A
        // single pair would send only a DOWN.
        pts.forEachIndexed { i, (x, y) ->
            val p = MotionEvent.PointerProperties().also { it.id = 0; it.toolType = tool }
            val c = MotionEvent.PointerCoords().also { it.x = x; it.y = y; it.pressure = 0.6f }
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == pts.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // One pointer with id 0 and a fixed pressure of 0.6, marked as coming from a stylus
            // source. The coordinates are in the target view's own space.
            target.dispatchTouchEvent(MotionEvent.obtain(0L, i * 20L, action, 1, arrayOf(p), arrayOf(c), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0))
        }
        // The looper is run once after the whole gesture, not between its events.
        idle()
    }

    @Test
    fun toolOptionsSetColourWidthKindAndEraserSize() {
        // Writes a two-colour pen palette into the vault's .ixlevel folder before the pen options
        // open. swatch(1) is then expected to yield the second entry, #445566, as the opaque
        // 0xFF445566.
        File(a.vaultDir, ".ixlevel").mkdirs()
        File(a.vaultDir, ".ixlevel/farben.json").writeText("{\"stift\": [\"#112233\", \"#445566\"]}")
        // A first tap on this button selects the pen, and a second tap on the selected tool opens
        // its options, as the click, assert, click sequence below shows.
        val pen = "Stift (nochmal tippen: Farbe & Breite)"
        click(pen)
        assertEquals(ToolType.PEN, a.editor.tool)
        click(pen)
        swatch(1)
        assertEquals(0xFF445566.toInt(), a.prefs.penColor())
        assertEquals(0xFF445566.toInt(), (a.toolButtons[ToolType.PEN]!!.drawable as ToolbarIcon).badgeColor)
        click(pen)
        // Picks a width and a pen kind in the options dialog, then closes it. The next drawn
        // stroke must carry FOUNTAIN and a width of 4.
        click("Kr\u00e4ftig")
        click("F\u00fcller")
        click("Fertig")
        draw()
        val pen0 = a.editor.strokes.last()
        // The stroke keeps its colour as four channels: the chosen 0x445566 splits into 0x44,
        // 0x55, 0x66 with alpha 255.
        assertEquals(listOf<Any>(PenType.FOUNTAIN, 4f, listOf(0x44, 0x55, 0x66, 255)), listOf(pen0.tool, pen0.width, pen0.rgba.toList()))
        val marker = "Marker (nochmal tippen: Farbe)"
        click(marker)
        click(marker)
        click("Breit")
        swatch(2)
        draw()
        val m = a.editor.strokes.last()
        // The expected colour comes from MARKER_PALETTE at the same index the swatch used, so the
        // check follows that palette rather than a fixed value. The Breit width gives 24.
        assertEquals(listOf<Any>(PenType.MARKER, 24f, InkNoteView.rgbaChannels(DialogHelper.MARKER_PALETTE[2]).toList()), listOf(m.tool, m.width, m.rgba.toList()))
        val eraser = "Radierer (nochmal tippen: Art)"
        click(eraser)
        click(eraser)
        // The precise large eraser is stored in shared prefs as eraser_point true and eraser_size
        // 16, and the tool stays ERASER.
        click("Pr\u00e4zise \u2013 gro\u00df")
        assertTrue(a.prefs.sp.getBoolean("eraser_point", false))
        assertEquals(16f, a.prefs.sp.getFloat("eraser_size", 0f), 0f)
        assertEquals(ToolType.ERASER, a.editor.tool)
        click(eraser)
        click("Ganze Striche")
        // With whole-stroke erasing, a vertical stylus line from y to y+20 at marginLeft+60
        // crosses both lines that draw() put at y+10 between +20 and +140. So the count goes from
        // 7 (five page strokes, the pen line and the marker line) down to 5.
        val y = a.editor.lineOffsets()[4]
        stroke(a.editor, MotionEvent.TOOL_TYPE_STYLUS, a.editor.marginLeft + 60f to y, a.editor.marginLeft + 60f to y + 20f)
        assertEquals(5, a.editor.strokes.size)
    }

    /** A pen line on the fifth text line. */
    private fun draw() {
        // Coordinates are in the editor's own view space, because the events go straight to the
        // editor.
        val e = a.editor
        // lineOffsets()[4] is the top of the fifth text line; the line is drawn 10 px below it.
        val y = e.lineOffsets()[4] + 10f
        stroke(e, MotionEvent.TOOL_TYPE_STYLUS, e.marginLeft + 20f to y, e.marginLeft + 80f to y, e.marginLeft + 140f to y)
    }

    @Test
    fun undoRedoButtonsFollowTheInkHistory() {
        // A freshly opened page has nothing to undo.
        assertFalse(a.undoBtn.isEnabled)
        val e = a.editor
        draw()
        assertEquals(6, e.strokes.size)
        // The button's alpha is also checked, since a disabled state is shown by more than the
        // enabled flag.
        assertTrue(a.undoBtn.isEnabled && a.undoBtn.alpha == 1f)
        click("R\u00fcckg\u00e4ngig")
        assertEquals(5, e.strokes.size)
        // One undo empties the history. The five strokes the page loaded with cannot be undone, so
        // undo turns off while redo turns on.
        assertTrue(a.redoBtn.isEnabled && !a.undoBtn.isEnabled)
        click("Wiederholen")
        assertEquals(6, e.strokes.size)
        assertFalse(a.redoBtn.isEnabled)
    }

    @Test
    fun rulerButtonPlacesTheRulerInViewAndTwoFingersTurnIt() {
        val ruler = "Lineal (ein Finger verschiebt, zwei drehen)"
        val e = a.editor
        val r = e.ruler
        // Converts the visible top (scrollY) and bottom (scrollY plus the page host's height) into
        // note coordinates with viewToNote. The ruler counts as visible when its startY lies
        // strictly between them.
        val inView = { e.viewToNote(0f, a.scroll.scrollY.toFloat()).second < r.startY && r.startY < e.viewToNote(0f, a.scroll.scrollY + a.pageHost.height.toFloat()).second }
        // Scrolls far down first, so the ruler's earlier place is out of sight and switching it on
        // has to move it into view.
        a.scroll.scrollTo(0, 10000)
        click(ruler)
        assertTrue(r.active && inView())
        // Two fingers on it turn it about their midpoint; 44 degrees snap to 45.
        val x0 = e.marginLeft + r.startX * e.scale
        val y0 = e.paddingTop + (r.startY + 20f) * e.scale - a.scroll.scrollY
        // The second finger sits 200 px to the right of the first and ends 200·tan(44°) ≈ 193.1 px
        // lower. The line between the fingers therefore turns by 44°.
        val turned = y0 + 200f * Math.tan(Math.toRadians(44.0)).toFloat()
        // The gesture runs: first finger down, second finger down, second finger moves, second
        // finger up, first finger up. Or-ing 0x100 puts pointer index 1 into the action's
        // pointer-index bits.
        for ((action, y1) in listOf(MotionEvent.ACTION_DOWN to y0, MotionEvent.ACTION_POINTER_DOWN or 0x100 to y0, MotionEvent.ACTION_MOVE to turned,
                MotionEvent.ACTION_POINTER_UP or 0x100 to turned, MotionEvent.ACTION_UP to turned)) {
            // DOWN and the final UP carry one pointer, and every step in between carries both
            // fingers.
            val n = if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) 1 else 2
            val p = Array(n) { i -> MotionEvent.PointerProperties().also { it.id = i; it.toolType = MotionEvent.TOOL_TYPE_FINGER } }
            // The fingers stand at x0−100 and x0+100. Finger 0 stays at y0 while finger 1 uses y1,
            // so only the second finger moves.
            val c = Array(n) { i -> MotionEvent.PointerCoords().also { it.x = x0 - 100f + 200f * i; it.y = if (i == 0) y0 else y1 } }
            a.pageHost.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, action, n, p, c, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        }
        // startAngle keeps the raw 44°, while snapAngle() reports 45°. The snap is applied when
        // the angle is read, and the stored angle is not changed.
        assertEquals(44.0, Math.toDegrees(r.startAngle.toDouble()), 0.01)
        assertEquals(45.0, Math.toDegrees(r.snapAngle().toDouble()), 0.01)
        click(ruler)
        assertFalse(r.active)
        // Switched on again with its place out of sight, it comes back into view.
        a.scroll.scrollTo(0, 0)
        assertFalse(inView())
        click(ruler)
        // The ruler is brought back into view and its angle is reset to 0.
        assertTrue(inView() && r.startAngle == 0f)
    }

    @Test
    fun lassoBarCopiesDuplicatesRecoloursCutsDeletesAndPastes() {
        val e = a.editor
        // Selects the first and fifth page strokes directly. refreshBars() is needed so the lasso
        // bar shows the selection count of 2 Striche.
        e.lassoSel.addAll(listOf(e.strokes[0], e.strokes[4]))
        a.refreshBars()
        assertTrue(AppStart.show(a, "", false).contains("2 Striche"))
        click("Kopieren")
        // The clipboard is read from the InkNoteView class, not from the editor instance.
        assertEquals(2, InkNoteView.clipboard.size)
        click("Duplizieren")
        // Duplicating adds copies of the two selected strokes: 5 + 2 = 7.
        assertEquals(7, e.strokes.size)
        click("Farbe")
        swatch(2)
        // The marker keeps its translucency.
        assertEquals(listOf(listOf(0xC0, 0x1C, 0x28, 255), listOf(0xC0, 0x1C, 0x28, 110)), e.lassoSel.map { it.rgba.toList() })
        click("L\u00f6schen")
        // Deleting removes the two selected strokes, 7 − 2 = 5.
        assertEquals(5, e.strokes.size)
        // A selection made in code needs refreshBars() before the lasso bar's buttons act on it.
        e.lassoSel.add(e.strokes[4])
        a.refreshBars()
        click("Ausschneiden")
        // Cutting removes the one selected stroke (5 → 4) and leaves it on the clipboard for the
        // paste below.
        assertEquals(4, e.strokes.size)
        click("Lasso")
        a.scroll.scrollTo(0, 200)
        // Pasting after a 200 px scroll puts the stroke back, bringing the count to 5, and leaves
        // the copy selected.
        click("Einf\u00fcgen")
        assertEquals(5, e.strokes.size)
        // The copy lands 30 % down the visible area, anchored to the text line its first point lies on.
        val s = e.lassoSel.single()
        val tops = e.lineOffsets()
        // The pasted stroke's top in view pixels is the line top plus bounds.top times scale. It
        // must sit within 1 px of the visible top plus 30 % of the visible height.
        assertEquals(a.visibleRect().let { it.top + it.height() * 0.3f }, e.lineTop(s.anchorLine, tops) + s.bounds.top * e.scale, 1f)
        // indexAtOrBefore over the line tops, applied to the first point's y in view pixels, must
        // return the stroke's anchorLine.
        assertEquals(s.anchorLine, InkNoteView.indexAtOrBefore(tops, e.lineTop(s.anchorLine, tops) + s.points[0].y * e.scale))
        click("Fertig")
        assertTrue(e.lassoSel.isEmpty())
    }

    @Test
    fun directPenDrawsErasesPausesWhileScrollingAndLeavesNotesOut() {
        // The static device flag is set inside try/finally, so it is turned off again even when an
        // assert fails.
        supported(true)
        try {
            // Menu item 6 opens the settings. Tapping the direct-pen entry, labelled off, turns it
            // on, shows a toast and creates the ink session.
            menu(6)
            click("Boox-Schnellschreiben: aus")
            assertEquals("Boox-Schnellschreiben an", ShadowToast.getTextOfLatestToast())
            assertNotNull(a.inkSession)
            // The closed dialog hands the focus back to the page.
            c.windowFocusChanged(true)
            val e = a.editor
            // This y is in page-host coordinates, so the scroll is subtracted, unlike draw(),
            // which sends its events to the editor.
            val y = e.lineOffsets()[4] + 10f - a.scroll.scrollY
            stroke(a.pageHost, MotionEvent.TOOL_TYPE_STYLUS, e.marginLeft + 20f to y, e.marginLeft + 80f to y, e.marginLeft + 140f to y)
            assertEquals(6, e.strokes.size)
            // A stylus reporting the eraser tool type erases without a tool change. A short
            // vertical line at +50 crosses the new line, taking the count from 6 to 5.
            stroke(a.pageHost, MotionEvent.TOOL_TYPE_ERASER, e.marginLeft + 50f to y - 5f, e.marginLeft + 50f to y + 15f)
            assertEquals(5, e.strokes.size)
            // Scrolling pauses the direct pen for a moment.
            a.scroll.scrollBy(0, 10)
            assertFalse(a.inkSession!!.rawDrawingEnabled)
            // After 400 ms of looper time the pause has ended and raw drawing is back on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            assertTrue(a.inkSession!!.rawDrawingEnabled)
            // A turned handwritten note is left out of the pen's surface: there the editor inks the note.
            val n = e.notes[0].apply { handwritten = true; angle = 90f }
            // The note's new flags only reach the pen's surface after refreshBars().
            a.refreshBars()
            // The point lies 150 units left of the note's horizontal centre and 50 below its top,
            // converted to page-host pixels.
            val (nx, ny) = Pair(e.marginLeft + (n.x + n.width / 2 - 150f) * e.scale, e.lineTop(n.line, e.lineOffsets()) + (n.y + 50f) * e.scale - a.scroll.scrollY)
            stroke(a.pageHost, MotionEvent.TOOL_TYPE_STYLUS, nx to ny, nx + 20f to ny + 20f)
            // The stroke lands in the note's own list: the page keeps 5 strokes and the note gains
            // 1.
            assertEquals(listOf(5, 1), listOf(e.strokes.size, n.strokes.size))
        } finally {
            supported(false)
        }
    }

    @Test
    fun drawnInkIsSavedToTheInkFileAndReopensTheSame() {
        draw()
        // Ctrl+S is sent as a key event to save the page.
        a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON))
        val ink = encodeInk(a.editor.strokes)
        // The saved file must hold exactly the bytes encodeInk gives for the current strokes. It
        // sits as Willkommen.ink under the book and chapter folders.
        assertArrayEquals(ink, File(a.vaultDir, "Mein Notizbuch/Kapitel 1/Willkommen.ink").readBytes())
        // Clicking the page in the library loads it again from disk. Six strokes and identical
        // encoded bytes show the round trip loses nothing.
        AppStart.click(emptyList(), "Willkommen", a.library)
        assertEquals(6, a.editor.strokes.size)
        assertArrayEquals(ink, encodeInk(a.editor.strokes))
    }

    @Test
    fun gridPaperPutsAHeadingOnItsLines() {
        a.editor.text.insert(0, "# Kopf\n")
        // Menu item 102 switches the page to grid paper, as the library test's background check
        // confirms.
        menu(102)
        // Divides the first line's baseline by grid pixels per unit times scale, which gives the
        // baseline in grid units.
        val base = a.editor.layout.getLineBaseline(0) / (FileUtils2.getPixelsPerUnit("grid")!! * a.editor.scale)
        // The baseline must be within 0.05 of a whole grid unit: 3.02 passes, 3.5 fails.
        assertEquals(Math.round(base).toFloat(), base, 0.05f)
    }

    private fun menu(id: Int) {
        click("Men\u00fc")
        // The latest popup's listener is called directly with the item found by id, instead of
        // tapping a row of the shown menu.
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(id))
        idle()
    }

    /** The device check is made once from the maker's name; here the test stands on an e-ink device. */
    private fun supported(on: Boolean) {
        // getField finds a public static field on DeviceSupport.
        val f = DeviceSupport::class.java.getField("supported")
        val u = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // The boolean is written straight into the field's static storage, at the base and offset
        // Unsafe reports for it.
        u.putBoolean(u.staticFieldBase(f), u.staticFieldOffset(f), on)
    }
}
