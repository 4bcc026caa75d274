/*
 * Runs the library, trash, settings, appearance and main menu through the UI with Robolectric.
 * Library rows are found by their exact text under a.library, and popup menus are answered by
 * calling their click listener with an item id. Dialog text goes into the latest dialog's single
 * EditText. The asserts then read the vault on disk through NotebookFiles and File, so each step
 * is checked both in what the screen shows and in what was written. book and chapter point at the
 * welcome notebook that the first run creates.
 */
package io.github.ixlevel.ui

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ListView
import android.widget.TextView
import app.notes.NotebookFiles
import io.github.ixlevel.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import app.editor.TapOffset
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Library, trash, settings, themes, backgrounds and the main menu, as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
// The tap shadow on every test that builds the editor: Robolectric keeps the shadow a view class first got.
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class LibraryJobsTest {
    private lateinit var c: ActivityController<MainActivity>
    private lateinit var a: MainActivity
    private lateinit var book: File
    private lateinit var chapter: File

    @Before
    fun start() {
        c = AppStart.firstRun("", false)
        a = c.get()
        book = File(a.vaultDir, "Mein Notizbuch")
        chapter = File(book, "Kapitel 1")
    }

    /**
     * Runs only the main-looper tasks that are due now, without moving the clock ahead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun texts() = AppStart.show(a, "", false)
    private fun click(text: String) = AppStart.click(a, text)
    private fun dialogViews() = ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
    private fun enter(text: String, button: String) {
        // The dialog must hold exactly one EditText, or single() throws.
        dialogViews().filterIsInstance<EditText>().single().setText(text)
        click(button)
    }
    private fun libraryRows() = ArrayList<View>().also { AppStart.views(a.library, it) }
    /**
     * Matches the whole text exactly and requires exactly one such row among the library's
     * TextViews.
     */
    private fun row(text: String) = libraryRows().filterIsInstance<TextView>().single { it.text.toString() == text }
    private fun open(text: String) = AppStart.click(emptyList(), text, a.library)
    private fun popup(id: Int) {
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(id))
        idle()
    }
    /** Long press on a library row, then the action [id] of its menu. */
    private fun action(text: String, id: Int) {
        // The library must contain exactly one ListView.
        val list = libraryRows().filterIsInstance<ListView>().single()
        var v: View = row(text)
        // Climbs from the label up to the list's direct child, because getPositionForView and the
        // long-click listener expect the row view itself.
        while (v.parent !== list) v = v.parent as View
        val pos = list.getPositionForView(v)
        // The long-click listener is called directly, with the row position also passed as its id.
        list.onItemLongClickListener.onItemLongClick(list, v, pos, pos.toLong())
        popup(id)
    }
    private fun menu(id: Int) {
        click("Men\u00fc")
        popup(id)
    }

    @Test
    fun libraryBrowsesAndCreatesBooksChaptersAndPages() {
        // The page that is open shows in bold in its chapter's list.
        assertEquals(Typeface.BOLD, row("Willkommen").typeface.style)
        click("Zur\u00fcck")
        // Index 2 of the shown texts depends on the order in which the library lists its views.
        assertEquals("Mein Notizbuch", texts()[2])
        click("Zur\u00fcck")
        assertTrue(texts().containsAll(listOf("B\u00fccher", "Mein Notizbuch")))
        click("Neues Buch")
        enter("Reisen", "Anlegen")
        open("Reisen")
        click("Neues Kapitel")
        enter("Italien", "Anlegen")
        // A new chapter is a plain folder inside its book's folder.
        assertTrue(File(a.vaultDir, "Reisen/Italien").isDirectory)
        open("Italien")
        click("Neue Seite")
        // The assert expects two pages after a single Neue Seite tap, so one page was already
        // there when the empty chapter was opened. The second takes the suffix 2.
        assertEquals(listOf("Unbenannte Seite", "Unbenannte Seite 2"), NotebookFiles.listPages(File(a.vaultDir, "Reisen/Italien")).map { it.title })
        assertEquals("Unbenannte Seite 2", a.titleView.text.toString())
        // Back from the editor returns to the library, which lists the books together with their
        // chapters.
        a.onBackPressed()
        assertTrue(texts().containsAll(listOf("Reisen", "Kapitel 1", "Italien")))
        click("Reisen")
        assertTrue(texts().contains("B\u00fccher"))
    }

    @Test
    fun itemActionsRenameColourOrderIndentMoveAndTrash() {
        action("Willkommen", 1)
        enter("Start", "Umbenennen")
        assertEquals("Start", a.titleView.text.toString())
        // Renaming moves both the markdown file and the ink file to the new name.
        assertTrue(File(chapter, "Start.md").isFile && File(chapter, "Start.ink").isFile)
        // Action 10 on Start brings a page named Unbenannte Seite into the chapter. The calls
        // below need exactly one row with that text.
        action("Start", 10)
        action("Unbenannte Seite", 11)
        // Action 11 raises the page's level from the top to 1.
        assertEquals(1, NotebookFiles.listPages(chapter).single { it.title == "Unbenannte Seite" }.level)
        action("Unbenannte Seite", 12)
        action("Unbenannte Seite", 3)
        // After actions 12 and 3, Unbenannte Seite is listed before Start.
        assertEquals(listOf("Unbenannte Seite", "Start"), NotebookFiles.listPages(chapter).map { it.title })
        click("Zur\u00fcck")
        action("Kapitel 1", 2)
        (dialogViews().filterIsInstance<GridLayout>().single().getChildAt(0)).performClick()
        idle()
        assertEquals(NotebookFiles.PALETTE[0], NotebookFiles.listChapters(book).single().color)
        action("Kapitel 1", 1)
        enter("Teil A", "Umbenennen")
        // the open page lies in the renamed chapter, so the library follows it there
        click("Zur\u00fcck")
        click("Zur\u00fcck")
        click("Neues Buch")
        enter("Reisen", "Anlegen")
        action("Mein Notizbuch", 1)
        enter("Buch A", "Umbenennen")
        // Renaming the book also updates the open page's path, which now runs through both new
        // names.
        assertTrue(a.currentPage!!.markdownFile.path.contains("/Buch A/Teil A/"))
        action("Start", 11)
        action("Start", 13)
        // The move target is named as book › chapter.
        click("Reisen \u203a Kapitel 1")
        val moved = File(a.vaultDir, "Reisen/Kapitel 1")
        assertEquals(1, NotebookFiles.listPages(moved).single { it.title == "Start" }.level)
        // The moved page keeps the level it had and takes its markdown file, its ink file and its
        // .zettel folder along.
        assertTrue(File(moved, "Start.md").isFile && File(moved, "Start.ink").isFile && File(moved, "Start.zettel").isDirectory)
        // The banner image the page refers to is also copied into the target book's assets folder.
        assertTrue(File(a.vaultDir, "Reisen/assets/ixlevel-banner.png").isFile)
        click("Zur\u00fcck")
        click("Zur\u00fcck")
        open("Reisen")
        open("Kapitel 1")
        open("Start")
        assertEquals(File(moved, "Start.md"), a.currentPage!!.markdownFile)
        action("Start", 5)
        click("L\u00f6schen")
        // Action 5 and its confirmation remove the page's markdown file. The editor then switches
        // to the page left in the chapter.
        assertFalse(File(moved, "Start.md").exists())
        assertEquals("Unbenannte Seite", a.titleView.text.toString())
    }

    @Test
    fun trashRestoresDeletesEmptiesAndPurgesOldEntries() {
        // Menu item 5 opens the trash, which starts empty.
        menu(5)
        assertTrue(texts().contains("Der Papierkorb ist leer."))
        click("OK")
        action("Willkommen", 5)
        click("L\u00f6schen")
        menu(5)
        // An entry's label holds the name, then a second line with kind, origin path and age.
        assertTrue(texts().contains("Willkommen\nSeite \u00b7 Mein Notizbuch/Kapitel 1 \u00b7 gerade eben"))
        click("Willkommen\nSeite \u00b7 Mein Notizbuch/Kapitel 1 \u00b7 gerade eben")
        click("Wiederherstellen")
        assertEquals("Willkommen", a.titleView.text.toString())
        // Restoring reopens the page together with its two notes.
        assertEquals(2, a.editor.notes.size)
        action("Willkommen", 5)
        click("L\u00f6schen")
        menu(5)
        click("Willkommen\nSeite \u00b7 Mein Notizbuch/Kapitel 1 \u00b7 gerade eben")
        click("Endg\u00fcltig l\u00f6schen")
        click("L\u00f6schen")
        val trash = File(a.vaultDir, ".papierkorb")
        // Deleting the entry for good leaves the trash folder empty.
        assertEquals(0, trash.list()!!.size)
        click("Neue Seite")
        action("Unbenannte Seite", 5)
        click("L\u00f6schen")
        menu(5)
        // The first Leeren is in the trash dialog and the second confirms it.
        click("Leeren")
        click("Leeren")
        assertEquals(0, trash.list()!!.size)
        // Plants a hand-made trash entry with a very small deleted_at value. The next start is
        // expected to purge it.
        val old = File(trash, "1000-Alt").apply { mkdirs() }
        File(old, "eintrag.json").writeText("{\"kind\": \"page\", \"name\": \"Alt\", \"original\": \"x\", \"deleted_at\": 1000, \"level\": 0}")
        c.pause().stop().destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits 300 ms of real time, not looper time, before checking that the folder is gone.
        Thread.sleep(300)
        assertFalse(old.exists())
    }

    @Test
    fun settingsDoWhatTheySayAndTheFolderPickerMovesTheVault() {
        menu(6)
        // Each pair is a setting's current label and the label it must show once tapped.
        for ((label, on) in listOf("Mit dem Finger schreiben: aus" to "Mit dem Finger schreiben: an",
                "Stift schreibt auch im Text-Werkzeug: an" to "Stift schreibt auch im Text-Werkzeug: aus",
                "Formerkennung (Stift am Ende kurz halten): an" to "Formerkennung (Stift am Ende kurz halten): aus",
                "Lautst\u00e4rketasten bl\u00e4ttern: aus" to "Lautst\u00e4rketasten bl\u00e4ttern: an")) {
            click(label)
            assertTrue(texts().contains(on))
        }
        click("Stiftknopf: Radierer")
        click("Lasso")
        assertTrue(texts().contains("Stiftknopf: Lasso"))
        click("Zeilenma\u00df: Weit")
        click("Schmal")
        // Choosing the narrow line spacing sets the editor profile to adwaita.
        assertEquals("adwaita", a.editor.profile)
        menu(6)
        click("Erscheinungsbild: wie System")
        click("dunkel")
        assertTrue(a.pal.dark)
        menu(6)
        // The folder picker is opened from the entry showing the current vault path. It steps up
        // one level and back into the new folder before confirming.
        click("Ablage-Ordner: " + a.vaultDir!!.path)
        click("Neuer Ordner")
        enter("Zweite Ablage", "Anlegen")
        click("\u2b11  ..  (\u00fcbergeordneter Ordner)")
        click("\ud83d\udcc1  Zweite Ablage")
        click("Diesen Ordner verwenden")
        assertTrue(a.vaultDir!!.path.endsWith("/Zweite Ablage"))
        // After the move, the welcome page is open again from the new vault, and its files exist
        // there.
        assertEquals("Willkommen", a.titleView.text.toString())
        assertTrue(File(a.vaultDir, "Mein Notizbuch/Kapitel 1/Willkommen.md").isFile)
    }

    @Test
    fun appearanceFollowsTheSystemNightMode() {
        assertFalse(a.pal.dark)
        // Both the resource qualifier and the configuration passed to the controller say night.
        // Resources and the activity's configuration change then agree.
        val night = Configuration(a.resources.configuration)
        night.uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        RuntimeEnvironment.setQualifiers("+night")
        c.configurationChange(night)
        assertTrue(a.pal.dark)
        // In dark mode the status bar takes the toolbar colour of the palette.
        assertEquals(a.pal.toolbarColor, a.window.statusBarColor)
    }

    @Test
    fun paperBackgroundIsStoredPerPage() {
        // Menu item 102 sets grid paper. It is stored with the page, in the editor and in the
        // prefs.
        menu(102)
        assertEquals("grid", NotebookFiles.getBackground(File(chapter, "Willkommen.md")))
        assertEquals("grid", a.editor.paperBg)
        assertEquals("grid", a.prefs.paperBg())
    }

    @Test
    fun aboutAndDownloadOpenTheDownloadPageOrSayWhyNot() {
        menu(7)
        assertTrue(texts().contains("IxleVel 1.0"))
        click("Neueste Version herunterladen")
        // The download button starts an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        // From here, Robolectric only starts activities it can resolve. Opening the link from menu
        // item 9 then finds no browser and shows the toast with the address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu(9)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Kein Browser gefunden: https://"))
    }

    @Test
    fun iconButtonsNameThemselvesOnLongPress() {
        // Exactly one view in the window carries the content description Menü.
        val more = ArrayList<View>().also { AppStart.views(a.window.decorView, it) }.single { it.contentDescription == "Men\u00fc" }
        more.performLongClick()
        assertEquals("Men\u00fc", ShadowToast.getTextOfLatestToast())
    }
}
