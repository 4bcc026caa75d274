/*
 * Drives MainActivity under Robolectric on a 1000 by 700 dp screen the way a user would: typing
 * into the editor, pressing keys, tapping text, picking popup-menu items and filling dialogs. Each
 * test then checks the vault's files and the views. start() runs before every test and keeps the
 * controller c, so tests can pause, resume or tear down the activity themselves. The helpers end
 * by draining the main looper with idle, since saves, syncs and layout run as posted tasks.
 * idleFor moves the looper's clock forward, so timed tasks fire without real waiting; Thread.sleep
 * is added only where a test must also wait on real time.
 */
package io.github.ixlevel.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import io.github.ixlevel.AppStart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.editor.SharedResources
import app.editor.TapOffset
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Pages and text, as a user reaches them from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class PageJobsTest {
    /**
     * c drives the lifecycle (pause, resume, stop, destroy) of the activity a that it created.
     */
    private lateinit var c: ActivityController<MainActivity>
    private lateinit var a: MainActivity
    /**
     * chapter is the Kapitel 1 folder of the first book in the vault, and md is its Willkommen.md
     * page; tests read and write these files directly to see what the app saved or to play an
     * outside change.
     */
    private lateinit var chapter: File
    private lateinit var md: File

    @Before
    fun start() {
        c = AppStart.firstRun("", false)
        a = c.get()
        chapter = File(a.vaultDir, "Mein Notizbuch/Kapitel 1")
        md = File(chapter, "Willkommen.md")
    }

    /**
     * With ms 0 this runs only the tasks already due; a positive ms moves the looper clock forward
     * and runs every task posted up to that time, such as the delayed save.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun type(s: String) {
        // The caret goes to the end first, so each call appends to the page; inserting into the
        // Editable makes one text change per call, which is the unit the undo tests merge or
        // split.
        a.editor.requestFocus()
        a.editor.setSelection(a.editor.text.length)
        a.editor.text.insert(a.editor.selectionStart, s)
        idle()
    }
    /**
     * Only a down event is sent, with the given meta state such as META_CTRL_ON; the Boolean
     * result tells whether the activity used the key, which the volume-key test checks.
     */
    private fun key(code: Int, meta: Int = 0) = a.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta))
    private fun menu(id: Int, button: String) {
        // The click opens the popup, then its item-click listener is called directly with the item
        // of that id, so the menu is never shown and ids are the menu's own item ids.
        AppStart.click(a, button)
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(id))
        idle()
    }
    /**
     * Tests use the result as a collection of shown texts, checked with contains and containsAll.
     */
    private fun texts() = AppStart.show(a, "", false)
    private fun input(text: String) {
        // Gathers every view under the latest dialog's decor view; single() fails the test unless
        // exactly one of them is an EditText.
        val views = ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
        views.filterIsInstance<EditText>().single().setText(text)
    }
    /** A finger tap on the text at [offset]. */
    private fun tap(offset: Int) {
        val e = a.editor
        val l = e.layout
        // x lies 2 px right of the glyph edge at offset and y lies 4 px above its line's baseline,
        // both shifted by the editor padding, so the point falls inside the character.
        val x = l.getPrimaryHorizontal(offset) + e.totalPaddingLeft + 2f
        val y = l.getLineBaseline(l.getLineForOffset(offset)) + e.totalPaddingTop - 4f
        // The offset is also stored in TapOffset.offset, the class registered as a shadow in
        // @Config, before the events are sent.
        TapOffset.offset = offset
        // Down and up share an event time of 10 ms after a down time of 0, which makes a short tap
        // rather than a long press.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            e.dispatchTouchEvent(MotionEvent.obtain(0L, 10L, action, x, y, 0))
        }
        idle()
    }
    private fun newPage(title: String) {
        // Item 3 of the main menu opens a dialog whose single text field takes the title, and
        // Umbenennen confirms it.
        menu(3, "Men\u00fc")
        input(title)
        AppStart.click(a, "Umbenennen")
    }

    @Test
    fun typingSavesLaterCtrlSPauseAndPageSwitchAtOnce() {
        type("\nEins")
        assertTrue(a.editor.dirty)
        // After 1000 ms the text is not on disk yet, but by 1600 ms in all it is and dirty is
        // cleared, so the save after a typing pause fires between those two points.
        idle(1000)
        assertFalse(md.readText().endsWith("Eins"))
        idle(600)
        assertTrue(md.readText().endsWith("Eins") && !a.editor.dirty)
        type(" Zwei")
        // Ctrl+S needs no idle: the file already ends with Zwei when dispatchKeyEvent returns.
        key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON)
        assertTrue(md.readText().endsWith("Zwei"))
        type(" Drei")
        // Pausing writes the pending text before pause returns, and so does creating a new page
        // below.
        c.pause()
        assertTrue(md.readText().endsWith("Drei"))
        c.resume()
        type(" Vier")
        newPage("Zweite")
        assertTrue(md.readText().endsWith("Vier"))
        assertEquals("Zweite", a.titleView.text.toString())
    }

    @Test
    fun savingWritesOnlyChangedPartsDropsEmptyInkAndKeepsAFailedPageDirty() {
        val ink = File(chapter, "Willkommen.ink")
        // A known modification time shows whether a save touches the ink file: unchanged strokes
        // leave it at 1000.
        ink.setLastModified(1000L)
        type("x")
        key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON)
        assertEquals(1000L, ink.lastModified())
        // With all strokes gone, the next save removes the ink file.
        a.editor.strokes.clear()
        type("y")
        key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON)
        assertFalse(ink.exists())
        val notes = File(chapter, "Willkommen.zettel")
        // A plain file now stands where the notes folder was, so writing notes fails once a
        // removed note marks them changed; the text is still written, but a toast appears and the
        // page stays dirty.
        notes.deleteRecursively()
        notes.writeText("kein Ordner")
        a.editor.notes.removeAt(0)
        type("z")
        key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notizzettel speichern fehlgeschlagen"))
        assertTrue(a.editor.dirty && md.readText().endsWith("xyz"))
    }

    @Test
    fun anUnreadableInkFileStaysWhenThePageTextIsSaved() {
        val ink = File(chapter, "Willkommen.ink")
        // Setting the byte at index 6 to 2 makes the ink file unreadable to the app, as the toast
        // on reopening the page shows.
        val bytes = ink.readBytes().also { it[6] = 2 }
        ink.writeBytes(bytes)
        AppStart.click(emptyList(), "Willkommen", a.library)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Handschrift nicht lesbar"))
        type("x")
        key(KeyEvent.KEYCODE_S, KeyEvent.META_CTRL_ON)
        assertTrue(md.readText().endsWith("x"))
        // Saving the text leaves the unreadable ink file exactly as it was, byte for byte.
        assertArrayEquals(bytes, ink.readBytes())
    }

    @Test
    fun aVaultWithoutPagesShowsKeinSeite() {
        // The first activity is torn down so a second one can start on another vault.
        c.pause().stop().destroy()
        // The new vault leer sits beside the current one and holds one book folder without any
        // page.
        val vault = File(a.vaultDir!!.parentFile, "leer").apply { File(this, "Buch ohne Seiten").mkdirs() }
        a.prefs.setLastVault(vault.path)
        val b = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertEquals("Keine Seite", b.titleView.text.toString())
        assertFalse(b.editor.isEnabled)
    }

    @Test
    fun outsideChangesReloadOrBecomeConflictCopies() {
        md.writeText("# Von au\u00dfen\n")
        // Each outside write gets a modification time ahead of the real clock (+5 s, +10 s, +20
        // s), so each one is later than the one before it.
        md.setLastModified(System.currentTimeMillis() + 5000)
        // the sync task looks every 2.5 s
        idle(2600)
        // With no local edits, the outside text replaces the editor text.
        assertEquals("# Von au\u00dfen\n", a.editor.text.toString())
        type("lokal")
        md.writeText("# Noch einmal von au\u00dfen\n")
        md.setLastModified(System.currentTimeMillis() + 10000)
        c.pause()
        // pause saved the local state first, so a later outside change without local edits reloads
        assertEquals("# Von au\u00dfen\nlokal", md.readText())
        type("!")
        // Now the page and one note change both in the app and on disk before resume.
        md.writeText("fremd")
        md.setLastModified(System.currentTimeMillis() + 20000)
        // a note changed here and there keeps the other side as its own conflict copy
        val notes = File(chapter, "Willkommen.zettel")
        val termin = File(notes, "zettel-willkommen-termin.md")
        a.editor.notes.single { it.id == termin.nameWithoutExtension }.text = "hier"
        termin.writeText(termin.readText().replace("Zahnarzt", "dort"))
        c.resume()
        // The outside page text is kept beside the page as a sync-conflict copy ending in
        // -ixlevel.md, while the page file keeps the local text and the banner shows.
        val copy = chapter.listFiles()!!.single { it.name.startsWith("Willkommen.sync-conflict-") && it.name.endsWith("-ixlevel.md") }
        assertEquals("fremd", copy.readText())
        // The note follows the same rule: the outside version goes to a conflict copy in the notes
        // folder, and the note file ends with the local text after a --- line.
        assertTrue(notes.listFiles()!!.single { it.name.contains(".sync-conflict-") }.readText().contains("dort"))
        assertTrue(termin.readText().endsWith("---\nhier\n"))
        assertEquals("# Von au\u00dfen\nlokal!", md.readText())
        assertEquals(View.VISIBLE, a.banner.visibility)
        type("?")
        // A page deleted outside while a local edit is pending comes back with the local text on
        // resume.
        md.delete()
        c.pause().resume()
        assertEquals("# Von au\u00dfen\nlokal!?", md.readText())
        // a rewrite that fails does not claim the local text back
        type("#")
        md.delete()
        // A directory named after md with this process id and .tmp blocks that path; while it is
        // there, the restore fails and its toast must not appear.
        val blocker = File(chapter, ".Willkommen.md.${android.os.Process.myPid()}.tmp").apply { File(this, "x").mkdirs() }
        idle(2600)
        assertFalse(ShadowToast.showedToast("Seite wurde extern entfernt \u2013 lokale \u00c4nderungen wiederhergestellt"))
        blocker.deleteRecursively()
        c.pause().resume()
        // With the block gone and no local edits left, a second outside deletion removes the page,
        // and no page stays open.
        md.delete()
        c.pause().resume()
        assertEquals("Keine Seite", a.titleView.text.toString())
    }

    @Test
    fun conflictBannerKeepsTheOtherVersionAsAPage() {
        // A conflict file beside the page is found once 2600 ms pass, and it marks the page's
        // library entry with ⚠.
        File(chapter, "Willkommen.sync-conflict-20240101-120000-ixlevel.md").writeText("andere Fassung")
        idle(2600)
        AppStart.click(a, "Willkommen  \u26a0")
        assertEquals(View.VISIBLE, a.banner.visibility)
        AppStart.click(a, "L\u00f6sen\u2026")
        // Keeping the other version makes it the page Willkommen (Konflikt).md and clears the
        // banner.
        AppStart.click(a, "Als eigene Seite behalten")
        assertEquals(View.GONE, a.banner.visibility)
        assertTrue(File(chapter, "Willkommen (Konflikt).md").readText() == "andere Fassung")
        val other = File(chapter, "Willkommen.sync-conflict-20240102-120000-ixlevel.md").apply { writeText("noch eine") }
        idle(2600)
        AppStart.click(a, "Willkommen  \u26a0")
        // Menu item 4 gives the other choice: discarding deletes the second conflict file.
        menu(4, "Men\u00fc")
        AppStart.click(a, "Andere Version verwerfen")
        assertFalse(other.exists())
        assertEquals(View.GONE, a.banner.visibility)
    }

    @Test
    fun linksOpenPagesViewersAndTheFinder() {
        val text = a.editor.text.toString()
        // Each tap lands a few characters inside its link, away from the edges; tapping a tag
        // opens a dialog that lists it.
        tap(text.indexOf("#Schlagwort") + 3)
        assertTrue(texts().contains("#Schlagwort"))
        ShadowDialog.getLatestDialog().dismiss()
        type("\n[[Seitenname]]")
        tap(a.editor.text.lastIndexOf("[[Seitenname]]") + 4)
        // A link to a missing page asks first, and Anlegen creates the page and opens it.
        AppStart.click(a, "Anlegen")
        assertEquals("Seitenname", a.titleView.text.toString())
        type("[Netz](https://example.org) [Bild](../assets/ixlevel-banner.png)")
        val t = a.editor.text.toString()
        tap(t.indexOf("Netz") + 1)
        assertEquals(Uri.parse("https://example.org"), shadowOf(a).nextStartedActivity.data)
        tap(t.indexOf("Bild") + 1)
        // For an image link, the viewing intent travels in EXTRA_INTENT of the started intent; its
        // content Uri gives the asset's bytes, found through ../assets from the chapter.
        val view = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", view.type)
        val bytes = a.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }
        assertTrue(bytes.contentEquals(File(a.vaultDir, "Mein Notizbuch/assets/ixlevel-banner.png").readBytes()))
        File(chapter, "Ziel.md").writeText("a\n".repeat(40) + "## Abschnitt\n")
        type("\n[[Ziel#Abschnitt]]")
        tap(a.editor.text.lastIndexOf("Ziel") + 1)
        assertEquals("Ziel", a.titleView.text.toString())
        assertEquals(40, a.editor.text.substring(0, a.editor.selectionStart).count { it == '\n' })
    }

    @Test
    fun backlinksListThePagesThatLinkHere() {
        newPage("Quelle")
        type("Siehe [[Willkommen]]")
        AppStart.click(a, "Willkommen")
        menu(8, "Men\u00fc")
        // The backlink list needs real time as well as an idle; each entry shows the page name,
        // the book › chapter path and the linking line.
        Thread.sleep(300)
        idle()
        AppStart.click(a, "Quelle  Mein Notizbuch \u203a Kapitel 1\nSiehe [[Willkommen]]")
        assertEquals("Quelle", a.titleView.text.toString())
    }

    @Test
    fun insertMenuAddsImagesTasksHeadingsLinksAndRules() {
        type("\nZeile")
        // Item 3 makes the line an open task, item 4 puts ## before whatever the line holds
        // (giving ## - [ ] Zeile), item 5 leaves the caret after [[, and item 6 adds a --- line.
        menu(3, "Einf\u00fcgen")
        assertTrue(a.editor.text.endsWith("\n- [ ] Zeile"))
        menu(4, "Einf\u00fcgen")
        assertTrue(a.editor.text.endsWith("\n## - [ ] Zeile"))
        menu(5, "Einf\u00fcgen")
        assertEquals("[[", a.editor.text.substring(a.editor.selectionStart - 2, a.editor.selectionStart))
        menu(6, "Einf\u00fcgen")
        assertTrue(a.editor.text.contains("\n---\n"))
        menu(1, "Einf\u00fcgen")
        // Item 1 starts a picker for a result, which is answered with a content Uri whose stream
        // holds the bytes PNG; these are copied to the book's assets as datei.
        val pick = shadowOf(a).nextStartedActivityForResult
        val uri = Uri.parse("content://bilder/foto.png")
        shadowOf(a.contentResolver).registerInputStream(uri, "PNG".byteInputStream())
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertTrue(a.editor.text.contains("![datei](../assets/datei)"))
        assertEquals("PNG", File(a.vaultDir, "Mein Notizbuch/assets/datei").readText())
        menu(2, "Einf\u00fcgen")
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Item 2 attaches the same Uri again, and the copy is named datei-2, so the first file is
        // not overwritten.
        assertTrue(a.editor.text.contains("\n[\uD83D\uDCCE datei-2](../assets/datei-2)\n"))
    }

    @Test
    fun zoomFollowsKeysAndMenuWithinItsLimits() {
        // a tablet without a stored zoom starts at the page width
        assertEquals(a.editor.fitZoom(a.pageHost.width), a.prefs.zoom(), 0.001f)
        // Item 203 sets zoom to 1, and Ctrl+plus then raises it to 1.15.
        menu(203, "Men\u00fc")
        assertEquals(1f, a.prefs.zoom(), 0f)
        key(KeyEvent.KEYCODE_PLUS, KeyEvent.META_CTRL_ON)
        assertEquals(1.15f, a.prefs.zoom(), 0.001f)
        // Twelve more steps up and twenty down reach the limits of 3.5 and 0.4; the editor's scale
        // is the zoom times density.
        repeat(12) { menu(201, "Men\u00fc") }
        assertEquals(3.5f, a.prefs.zoom(), 0f)
        repeat(20) { key(KeyEvent.KEYCODE_MINUS, KeyEvent.META_CTRL_ON) }
        assertEquals(0.4f, a.prefs.zoom(), 0f)
        assertEquals(0.4f * a.editor.density, a.editor.scale, 0.001f)
        // two fingers moving apart zoom in
        fun fingers(t: Long, action: Int, vararg xs: Float) = MotionEvent.obtain(0L, t, action, xs.size,
            Array(xs.size) { k -> MotionEvent.PointerProperties().also { it.id = k; it.toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(xs.size) { k -> MotionEvent.PointerCoords().also { it.x = xs[k]; it.y = 300f; it.pressure = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        // The pointer index 1, shifted into the action bits, marks the second finger as the one
        // going down or up.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        a.scroll.dispatchTouchEvent(fingers(0, MotionEvent.ACTION_DOWN, 300f))
        a.scroll.dispatchTouchEvent(fingers(10, MotionEvent.ACTION_POINTER_DOWN or second, 300f, 400f))
        // Over ten moves the fingers spread from 100 px apart (300 and 400) to 300 px apart (200
        // and 500), which lifts the zoom from 0.4 above 0.5.
        for (k in 1..10) a.scroll.dispatchTouchEvent(fingers(10L + 20 * k, MotionEvent.ACTION_MOVE, 300f - 10 * k, 400f + 10 * k))
        a.scroll.dispatchTouchEvent(fingers(300, MotionEvent.ACTION_POINTER_UP or second, 200f, 500f))
        a.scroll.dispatchTouchEvent(fingers(310, MotionEvent.ACTION_UP, 200f))
        assertTrue(a.prefs.zoom() > 0.5f)
    }

    @Test
    fun pageKeysVolumeKeysAndEinkButtonsScrollAScreen() {
        type("\n".repeat(80))
        a.scroll.scrollTo(0, 0)
        // One page step is 88 percent of the scroll view's height, rounded.
        val step = Math.round(a.scroll.height * 0.88f)
        key(KeyEvent.KEYCODE_PAGE_DOWN)
        // Page Down animates, so one second of looper time lets the animation finish.
        idle(1000)
        assertEquals(step, a.scroll.scrollY)
        // Volume keys go unhandled by default, so dispatchKeyEvent returns false.
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_DOWN))
        menu(6, "Men\u00fc")
        // E-ink mode also turns volume-key paging on, and pages jump without animation.
        AppStart.click(a, "E-Ink-Modus: aus")
        menu(6, "Men\u00fc")
        assertTrue(texts().containsAll(listOf("E-Ink-Modus: an", "Lautst\u00e4rketasten bl\u00e4ttern: an")))
        AppStart.click(a, "Schlie\u00dfen")
        val y = a.scroll.scrollY
        // In e-ink mode Volume Up scrolls back one step at once, with no idle needed.
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(y - Math.round(a.scroll.height * 0.88f), a.scroll.scrollY)
        AppStart.click(a, "Weiterbl\u00e4ttern")
        assertEquals(y, a.scroll.scrollY)
    }

    @Test
    fun wideScreensKeepTheLibraryBesideThePageAndWidenForFarNotes() {
        // On a wide screen the library and the page share one parent, and Bibliothek switches the
        // library between GONE and VISIBLE.
        assertTrue(a.library.parent === a.pageHost.parent)
        AppStart.click(a, "Bibliothek")
        assertEquals(View.GONE, a.library.visibility)
        AppStart.click(a, "Bibliothek")
        assertEquals(View.VISIBLE, a.library.visibility)
        val e = a.editor
        // The text column is centred in the page host within 1 px and is at most 820 times scale,
        // plus 0.5 for rounding.
        assertEquals((a.pageHost.width - e.columnWidth) / 2f, e.marginLeft, 1f)
        assertTrue(e.columnWidth <= 820f * e.scale + 0.5f)
        assertEquals(a.pageHost.width, e.contentWidth)
        // After updateEditorLayout the content widens to hold the note's right edge, (1500 +
        // width) times scale.
        e.notes[0].x = 1500f
        a.updateEditorLayout()
        assertTrue(e.contentWidth > (1500f + e.notes[0].width) * e.scale)
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    fun narrowScreensLayTheLibraryOverThePage() {
        assertEquals(View.GONE, a.library.visibility)
        AppStart.click(a, "Bibliothek")
        assertEquals(View.VISIBLE, a.library.visibility)
        AppStart.click(emptyList(), "Willkommen", a.library)
        assertEquals(View.GONE, a.library.visibility)
        // the back key lays it over the page again
        a.onBackPressed()
        assertEquals(View.VISIBLE, a.library.visibility)
    }

    @Test
    fun undoAndRedoTextEditsWithTypingMergedAndAHistoryOf500() {
        val before = a.editor.text.toString()
        // a and b typed one after the other merge into one undo step, while \nc forms its own, so
        // two undos return to before.
        type("a")
        type("b")
        type("\nc")
        AppStart.click(a, "R\u00fcckg\u00e4ngig")
        assertEquals(before + "ab", a.editor.text.toString())
        AppStart.click(a, "R\u00fcckg\u00e4ngig")
        assertEquals(before, a.editor.text.toString())
        AppStart.click(a, "Wiederholen")
        assertEquals(before + "ab", a.editor.text.toString())
        // 501 newline appends leave exactly 500 entries, so the history is capped.
        repeat(501) { a.editor.text.append("\n") }
        assertEquals(500, a.editor.undoStack.size)
    }

    @Test
    fun typingMergedAfterAnUndoDropsTheRedoHistory() {
        val before = a.editor.text.toString()
        // Heute: is 7 characters long, so offset 7 below is right after it; the last 4 characters
        // are deleted here and then restored by undo.
        a.editor.text.insert(0, "Heute: ")
        a.editor.text.delete(a.editor.text.length - 4, a.editor.text.length)
        AppStart.click(a, "R\u00fcckg\u00e4ngig")
        // Typing right after the first insert merges into it and drops the redo of the deletion,
        // so Wiederholen changes nothing and the 4 characters stay.
        a.editor.text.insert(7, "schnell ")
        AppStart.click(a, "Wiederholen")
        assertEquals("Heute: schnell " + before, a.editor.text.toString())
    }

    @Test
    fun enterContinuesListsAndImagesGetTheirRoomOnceLoaded() {
        type("\n- [x] erledigt")
        // Enter after any task, even a checked one, continues with an open box; Enter on that
        // empty item removes the prefix.
        type("\n")
        assertTrue(a.editor.text.endsWith("\n- [x] erledigt\n- [ ] "))
        type("\n")
        assertTrue(a.editor.text.endsWith("\n- [x] erledigt\n"))
        type("9. neun")
        // Numbered items continue with the next number, so 9 is followed by 10.
        type("\n")
        assertTrue(a.editor.text.endsWith("\n9. neun\n10. "))
        // the banner on the first line: its size and picture come from the loader tasks
        val banner = File(a.vaultDir, "Mein Notizbuch/Kapitel 1/../assets/ixlevel-banner.png").path
        // Up to 41 rounds of a 50 ms real sleep and an idle wait for the loader, looked up under
        // the same un-normalised ../ path the link uses.
        for (i in 0..40) if (SharedResources.imageCache.get(banner) == null) { Thread.sleep(50); idle() }
        assertTrue(a.editor.lines[0].imageHeight > 0f && SharedResources.imageCache.get(banner) != null)
    }

    @Test
    fun pageFinderListsRecentPagesSearchesTransliteratedAndCreatesPages() {
        AppStart.click(a, "Suche")
        assertTrue(texts().containsAll(listOf("ZULETZT GE\u00d6FFNET", "Willkommen")))
        search("oeffnen")
        AppStart.click(a, "Willkommen  \u00b7 Zeile 17\n- [x] IxleVel \u00f6ffnen")
        assertEquals(16, a.editor.text.substring(0, a.editor.selectionStart).count { it == '\n' })
        // Ctrl+K opens the finder again, and its hits include note text, marked Zettel.
        key(KeyEvent.KEYCODE_K, KeyEvent.META_CTRL_ON)
        search("Zahnarzt")
        assertTrue(texts().contains("Willkommen  \u00b7 Zettel\nZahnarzt \u2013 Versichertenkarte mitnehmen!"))
        search("Neue Ideen")
        // A query with no matching page offers to create one, which then exists as Neue Ideen.md
        // in the chapter.
        AppStart.click(a, "\uFF0B Neue Seite \u201ENeue Ideen\u201C anlegen")
        assertEquals("Neue Ideen", a.titleView.text.toString())
        assertTrue(File(chapter, "Neue Ideen.md").isFile)
    }

    private fun search(q: String) {
        ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
            .filterIsInstance<EditText>().first().setText(q)
        // 300 ms of looper time pass for the query, a 300 ms real sleep gives other threads time
        // to work, and a last idle runs what they posted.
        idle(300)
        Thread.sleep(300)
        idle()
    }
}
