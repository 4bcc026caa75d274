/*
 * Creates and edits sticky notes through the toolbar's note menu and the selection bar. It then
 * checks the note objects in the editor and the files written under the welcome page's .zettel
 * folder when Ctrl+S saves. Menus are answered through the latest popup's listener, and text goes
 * into the latest dialog's single EditText and is confirmed with Fertig. Notes are tapped or
 * written on by plain MotionEvents sent to the editor.
 */
package io.github.ixlevel.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import app.notes.ColorPreset
import app.notes.CustomColor
import io.github.ixlevel.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.editor.TapOffset
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import widgets.ToolType
import java.io.File

/** Sticky notes from the tool bar and the selection bar. */
@RunWith(RobolectricTestRunner::class)
// The tap shadow on every test that builds the editor: Robolectric keeps the shadow a view class first got.
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class NoteJobsTest {
    private lateinit var a: MainActivity
    private lateinit var notes: File

    @Before
    fun start() {
        a = AppStart.firstRun("", false).get()
        notes = File(a.vaultDir, "Mein Notizbuch/Kapitel 1/Willkommen.zettel")
    }

    private fun click(text: String) = AppStart.click(a, text)
    /**
     * Item 1 of the note menu makes a text note and item 2 a handwritten one.
     */
    private fun newNote(id: Int) {
        click("Notizzettel")
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun write(text: String) {
        ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
            .filterIsInstance<EditText>().single().setText(text)
        click("Fertig")
    }
    /** A finger tap on the middle of the note's top. */
    private fun tapNote(i: Int) {
        val e = a.editor
        val n = e.notes[i]
        // Note coordinates become editor pixels: margin plus the note's horizontal centre times
        // scale, and the line top plus 10 units below the note's top times scale.
        val x = e.marginLeft + (n.x + n.width / 2) * e.scale
        val y = e.lineTop(n.line, e.lineOffsets()) + (n.y + 10f) * e.scale
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) e.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun save() = a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON))

    @Test
    fun newNotesComeFromTheToolBar() {
        val area = a.visibleRect()
        newNote(1)
        val note = a.editor.notes.last()
        // Ids look like zettel-12345678-123456-0a1f: eight digits, six digits, then four lowercase
        // hex digits.
        assertTrue(note.id.matches(Regex("zettel-\\d{8}-\\d{6}-[0-9a-f]{4}")))
        // A new note's top lands 25 % down the visible area, within 1 px.
        assertEquals(a.editor.lineTop(note.line, a.editor.lineOffsets()) + note.y * a.editor.scale, area.top + area.height() * 0.25f, 1f)
        write("Anrufen")
        assertEquals("Anrufen", note.text)
        // After a text note is written, the tool is TEXT. A handwritten note instead switches to
        // PEN and starts at 280 by 200.
        assertEquals(ToolType.TEXT, a.editor.tool)
        newNote(2)
        val ink = a.editor.notes.last()
        assertTrue(ink.handwritten && ink.width == 280f && ink.height == 200f)
        assertEquals(ToolType.PEN, a.editor.tool)
        // The pen writes into the new note, and its copy takes the ink along.
        val e = a.editor
        // A point 40 units inside the note's top-left corner, in editor pixels.
        val (x, y) = Pair(e.marginLeft + (ink.x + 40f) * e.scale, e.lineTop(ink.line, e.lineOffsets()) + (ink.y + 40f) * e.scale)
        // A stylus DOWN and an UP 30 px to the right form one short stroke inside the note.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_UP to 30f)) {
            val p = MotionEvent.PointerProperties().also { it.id = 0; it.toolType = MotionEvent.TOOL_TYPE_STYLUS }
            val c = MotionEvent.PointerCoords().also { it.x = x + dx; it.y = y; it.pressure = 0.5f }
            e.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, action, 1, arrayOf(p), arrayOf(c), 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        click("Duplizieren")
        // The duplicate becomes the selected note and carries its own copy of the stroke.
        assertEquals(listOf(1, 1), listOf(ink.strokes.size, e.selectedNote!!.strokes.size))
        save()
        // The two welcome notes plus the text note, the handwritten note and its copy make 5
        // files.
        assertEquals(5, notes.list()!!.size)
        assertTrue(File(notes, note.id + ".md").readText().contains("Anrufen"))
        // A handwritten note's file stores its ink after an ixlevel-tinte comment marker.
        assertTrue(File(notes, ink.id + ".md").readText().contains("\n<!-- ixlevel-tinte "))
    }

    @Test
    fun theSelectionBarEditsColoursConvertsStraightensCopiesAndDeletes() {
        // Selects the second of the page's two notes.
        tapNote(1)
        val note = a.editor.selectedNote!!
        click("Beschreiben")
        write("Neu")
        assertEquals("Neu", note.text)
        click("Farbe")
        click("Wei\u00df")
        assertEquals(ColorPreset.WHITE, note.paper)
        click("Farbe")
        click("Eigene Farbe\u2026")
        ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
            .filterIsInstance<GridLayout>().single().getChildAt(0).performClick()
        // The first custom swatch gives rgb 0xFFC6E6, kept without an alpha byte.
        assertEquals(0xFFC6E6, (note.paper as CustomColor).rgb)
        click("Zu Handschrift-Zettel")
        assertTrue(note.handwritten)
        click("Gerade ausrichten")
        assertEquals(0f, note.angle, 0f)
        click("Duplizieren")
        val copy = a.editor.selectedNote!!
        // The copy is placed 16 units to the right of its source.
        assertEquals(note.x + 16f, copy.x, 0f)
        assertEquals(3, a.editor.notes.size)
        click("L\u00f6schen")
        assertEquals(2, a.editor.notes.size)
        click("R\u00fcckg\u00e4ngig")
        // Undo brings the deleted copy back, so there are three notes again.
        assertEquals(3, a.editor.notes.size)
        a.editor.selectedNote = copy
        // A selection set in code needs refreshBars() before the selection bar reflects it.
        a.refreshBars()
        click("Fertig")
        assertNull(a.editor.selectedNote)
        assertEquals(View.GONE, a.selBar.visibility)
        save()
        assertTrue(File(notes, copy.id + ".md").readText().contains("art: handschrift"))
        // Saving clears the dirty flag.
        assertFalse(a.editor.dirty)
        // A deleted note's file goes at the next save; reopened, the page shows the notes left.
        a.editor.selectedNote = a.editor.notes.first { it.id == copy.id }
        a.refreshBars()
        click("L\u00f6schen")
        save()
        assertFalse(File(notes, copy.id + ".md").exists())
        // The notes left on the page are captured before the page is reloaded from the library.
        // The reopened page must show the same ones.
        val left = a.editor.notesMap()
        AppStart.click(emptyList(), "Willkommen", a.library)
        assertEquals(left, a.editor.notesMap())
    }
}
