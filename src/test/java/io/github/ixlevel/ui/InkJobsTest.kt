package io.github.ixlevel.ui

import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import app.editor.DeviceSupport
import app.editor.DialogHelper
import app.editor.ToolbarIcon
import app.notes.PenType
import io.github.ixlevel.AppStart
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
import org.robolectric.shadows.ShadowToast
import widgets.ToolType
import java.io.File
import java.time.Duration

/** Issue 4: the tool bar's pen, marker, eraser, ruler, lasso and undo, and the direct pen, from the main screen. */
@RunWith(RobolectricTestRunner::class)
// The tap shadow on every test that builds the editor: Robolectric keeps the shadow a view class first got.
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class InkJobsTest {
    private lateinit var c: ActivityController<MainActivity>
    private lateinit var a: MainActivity

    @Before
    fun start() {
        c = AppStart.firstRun("", false)
        a = c.get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun click(text: String) = AppStart.click(a, text)
    private fun swatch(i: Int) = ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
        .filterIsInstance<GridLayout>().single().getChildAt(i).performClick()
    /** A stylus line through view points of [target], with the given tool type. */
    private fun stroke(target: View, tool: Int, vararg pts: Pair<Float, Float>) {
        pts.forEachIndexed { i, (x, y) ->
            val p = MotionEvent.PointerProperties().also { it.id = 0; it.toolType = tool }
            val c = MotionEvent.PointerCoords().also { it.x = x; it.y = y; it.pressure = 0.6f }
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == pts.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            target.dispatchTouchEvent(MotionEvent.obtain(0L, i * 20L, action, 1, arrayOf(p), arrayOf(c), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0))
        }
        idle()
    }

    @Test
    fun toolOptionsSetColourWidthKindAndEraserSize() {
        File(a.vaultDir, ".ixlevel").mkdirs()
        File(a.vaultDir, ".ixlevel/farben.json").writeText("{\"stift\": [\"#112233\", \"#445566\"]}")
        val pen = "Stift (nochmal tippen: Farbe & Breite)"
        click(pen)
        assertEquals(ToolType.PEN, a.editor.tool)
        click(pen)
        swatch(1)
        assertEquals(0xFF445566.toInt(), a.prefs.penColor())
        assertEquals(0xFF445566.toInt(), (a.toolButtons[ToolType.PEN]!!.drawable as ToolbarIcon).badgeColor)
        click(pen)
        click("Kr\u00e4ftig")
        click("F\u00fcller")
        click("Fertig")
        assertEquals(4f, a.prefs.penWidth(), 0f)
        assertEquals(PenType.FOUNTAIN, a.editor.loadPenType())
        val marker = "Marker (nochmal tippen: Farbe)"
        click(marker)
        click(marker)
        click("Breit")
        swatch(2)
        assertEquals(DialogHelper.MARKER_PALETTE[2], a.prefs.markerColor())
        assertEquals(24f, a.prefs.markerWidth(), 0f)
        val eraser = "Radierer (nochmal tippen: Art)"
        click(eraser)
        click(eraser)
        click("Pr\u00e4zise \u2013 gro\u00df")
        assertTrue(a.prefs.sp.getBoolean("eraser_point", false))
        assertEquals(16f, a.prefs.sp.getFloat("eraser_size", 0f), 0f)
        assertEquals(ToolType.ERASER, a.editor.tool)
    }

    @Test
    fun undoRedoButtonsFollowTheInkHistory() {
        assertFalse(a.undoBtn.isEnabled)
        val e = a.editor
        val y = e.lineOffsets()[4] + 10f
        stroke(e, MotionEvent.TOOL_TYPE_STYLUS, e.marginLeft + 20f to y, e.marginLeft + 80f to y, e.marginLeft + 140f to y)
        assertEquals(6, e.strokes.size)
        assertTrue(a.undoBtn.isEnabled && a.undoBtn.alpha == 1f)
        click("R\u00fcckg\u00e4ngig")
        assertEquals(5, e.strokes.size)
        assertTrue(a.redoBtn.isEnabled && !a.undoBtn.isEnabled)
        click("Wiederholen")
        assertEquals(6, e.strokes.size)
        assertFalse(a.redoBtn.isEnabled)
    }

    @Test
    fun rulerButtonPlacesTheRulerInViewAndTakesItAway() {
        val ruler = "Lineal (ein Finger verschiebt, zwei drehen)"
        a.scroll.scrollTo(0, 300)
        click(ruler)
        val r = a.editor.ruler
        assertTrue(r.active)
        val (_, top) = a.editor.viewToNote(0f, 300f)
        val (_, bottom) = a.editor.viewToNote(0f, 300f + a.pageHost.height)
        assertTrue(r.startY in top..bottom)
        click(ruler)
        assertFalse(r.active)
    }

    @Test
    fun lassoBarCopiesDuplicatesRecoloursCutsDeletesAndPastes() {
        val e = a.editor
        e.lassoSel.addAll(e.strokes.take(2))
        a.refreshBars()
        assertTrue(AppStart.show(a, "", false).contains("2 Striche"))
        click("Kopieren")
        click("Duplizieren")
        assertEquals(7, e.strokes.size)
        click("Farbe")
        swatch(2)
        assertTrue(e.lassoSel.all { it.palette.contentEquals(intArrayOf(0xC0, 0x1C, 0x28, 255)) })
        click("L\u00f6schen")
        assertEquals(5, e.strokes.size)
        e.lassoSel.add(e.strokes[4])
        a.refreshBars()
        click("Ausschneiden")
        assertEquals(4, e.strokes.size)
        click("Lasso")
        click("Einf\u00fcgen")
        assertEquals(5, e.strokes.size)
        assertEquals(1, e.lassoSel.size)
        click("Fertig")
        assertTrue(e.lassoSel.isEmpty())
    }

    @Test
    fun directPenDrawsAndErasesThroughTheDeviceCallbacks() {
        supported(true)
        try {
            click("Men\u00fc")
            val m = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(6))
            click("Boox-Schnellschreiben: aus")
            assertEquals("Boox-Schnellschreiben an", ShadowToast.getTextOfLatestToast())
            assertNotNull(a.inkSession)
            // The closed dialog hands the focus back to the page.
            c.windowFocusChanged(true)
            val e = a.editor
            val y = e.lineOffsets()[4] + 10f - a.scroll.scrollY
            stroke(a.live, MotionEvent.TOOL_TYPE_STYLUS, e.marginLeft + 20f to y, e.marginLeft + 80f to y, e.marginLeft + 140f to y)
            assertEquals(6, e.strokes.size)
            stroke(a.live, MotionEvent.TOOL_TYPE_ERASER, e.marginLeft + 50f to y - 5f, e.marginLeft + 50f to y + 15f)
            assertEquals(5, e.strokes.size)
        } finally {
            supported(false)
        }
    }

    /** The device check is made once from the maker's name; here the test stands on an e-ink device. */
    private fun supported(on: Boolean) {
        val f = DeviceSupport::class.java.getField("supported")
        val u = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        u.putBoolean(u.staticFieldBase(f), u.staticFieldOffset(f), on)
    }
}
