/*
 * Checks what the first start lays out in the vault and what a later start restores. That covers
 * the welcome notebook with its ink file, two note files, a banner image and markdown that opens
 * with that banner, and then a page created from the menu that a fresh activity reopens. The
 * second test hands AppStart.firstRun a temporary folder and later removes the stored vault
 * preference. The next start, answered with Standard verwenden, then uses an IxleVel folder inside
 * it.
 */
package io.github.ixlevel.ui

import android.view.View
import android.widget.EditText
import io.github.ixlevel.AppStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.editor.TapOffset
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
// The tap shadow on every test that builds the editor: Robolectric keeps the shadow a view class first got.
@Config(qualifiers = "w1000dp-h700dp", shadows = [TapOffset::class])
class MainActivityStartTest {
    @Test
    fun firstRunMakesTheWelcomeNotebookAndASecondStartReopensTheLastPage() {
        val controller = AppStart.firstRun("", false)
        val a = controller.get()
        val chapter = File(a.vaultDir, "Mein Notizbuch/Kapitel 1")
        assertTrue(File(chapter, "Willkommen.ink").length() > 0)
        assertEquals(listOf("zettel-willkommen-einkauf.md", "zettel-willkommen-termin.md"),
            File(chapter, "Willkommen.zettel").list()!!.sorted())
        assertTrue(File(a.vaultDir, "Mein Notizbuch/assets/ixlevel-banner.png").isFile)
        assertEquals("Willkommen", a.titleView.text.toString())
        assertTrue(a.subtitleView.text.startsWith("Mein Notizbuch \u203a Kapitel 1"))
        assertTrue(a.editor.text.startsWith("![IxleVel](../assets/ixlevel-banner.png)"))
        assertEquals(5, a.editor.strokes.size)
        assertEquals(2, a.editor.notes.size)
        assertEquals(View.VISIBLE, a.library.visibility)
        assertTrue(AppStart.show(a, "", false).containsAll(listOf("Mein Notizbuch \u203a Kapitel 1", "Willkommen")))
        // The toolbar map holds five tool buttons.
        assertEquals(5, a.toolButtons.size)

        // A new page from the main menu, named by the user; the next start opens it again.
        AppStart.click(a, "Men\u00fc")
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Menu item 3 makes a new page and asks for its name in a dialog confirmed by Umbenennen.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(3))
        val input = ArrayList<View>().also { AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView, it) }
            .filterIsInstance<EditText>().single()
        input.setText("Zweite Seite")
        AppStart.click(a, "Umbenennen")
        assertTrue(File(chapter, "Zweite Seite.md").isFile)
        controller.pause().stop().destroy()
        // A new activity built after the old one is destroyed reopens the last page, not the
        // welcome page.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppStart.show(again, "", false)
        assertEquals("Zweite Seite", again.titleView.text.toString())
    }

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun withAccessTheVaultIsAChosenFolderOrTheDefaultOne() {
        val dir = tmp.root
        val a = AppStart.firstRun(dir.path, false).get()
        assertEquals(dir, a.vaultDir)
        assertEquals("Willkommen", a.titleView.text.toString())
        // commit() writes the removal at once, so the next activity starts without a vault
        // setting.
        a.prefs.sp.edit().remove("vault").commit()
        val b = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppStart.click(b, "Standard verwenden")
        assertEquals(File(dir, "IxleVel"), b.vaultDir)
        assertTrue(File(dir, "IxleVel/Mein Notizbuch/Kapitel 1/Willkommen.md").isFile)
    }
}
