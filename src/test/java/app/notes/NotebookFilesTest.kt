/*
 * Drives NotebookFiles and the trash, palette and backlink functions against a real temporary
 * vault directory under Robolectric. A notebook is a folder of chapter folders. Each page is a .md
 * file with an ink sidecar and an optional .zettel folder of notes. A meta record per folder keeps
 * page order, levels, backgrounds and the book color. Most tests first call ensureDefaultNotebook,
 * which creates "Mein Notizbuch/Kapitel 1" holding the page "Willkommen".
 */
package app.notes

import app.text.WelcomeContent
import java.io.File
import java.nio.file.Files
import java.util.TreeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotebookFilesTest {
    /**
     * JUnit creates a new test instance per test method, so every test works in its own fresh
     * vault.
     */
    private val vault: File = Files.createTempDirectory("vault").toFile()

    private fun chapter(): File = File(vault, "Mein Notizbuch/Kapitel 1")

    @Test
    fun firstVaultGetsTheWelcomeNotebookOnce() {
        // The welcome ink is an encoded empty stroke list, which is the 12 bytes the sidecar later
        // shows.
        val welcome = WelcomeContent().apply {
            markdown = "# Hallo"; ink = encodeInk(emptyList()); banner = byteArrayOf(1, 2)
            zettel = listOf("zettel-a" to "Text")
        }
        NotebookFiles.ensureDefaultNotebook(vault, welcome)
        val book = NotebookFiles.listBooks(vault).single()
        assertEquals("Mein Notizbuch", book.name)
        // The book created for a new vault takes the second palette entry as its color.
        assertEquals(NotebookFiles.PALETTE[1], book.color)
        assertEquals(listOf("Kapitel 1"), NotebookFiles.listChapters(book.path).map { it.name })
        val page = NotebookFiles.listPages(chapter()).single()
        assertEquals("Willkommen", page.title)
        assertEquals("# Hallo", page.md.readText())
        assertEquals(12, page.sidecarFile.length())
        assertEquals(mapOf("zettel-a" to "Text"), NotebookFiles.readNotes(page.md))
        // The banner bytes land under the book's assets folder, 2 bytes long.
        assertEquals(2L, File(book.path, "assets/ixlevel-banner.png").length())
        // A vault that has a book stays as it is.
        page.md.writeText("geändert")
        NotebookFiles.ensureDefaultNotebook(vault, welcome)
        assertEquals("geändert", page.md.readText())
        // A picked color goes into the book's meta; its chapter order stays.
        MultiFunction(book.path, 0xFF00FF00.toInt(), 1).invoke()
        assertEquals("#00ff00", NotebookFiles.listBooks(vault).single().color)
        assertEquals(listOf("Kapitel 1"), NotebookFiles.loadMeta(book.path).order)
    }

    @Test
    fun paletteFileGivesUpToTwelveColors() {
        File(vault, ".ixlevel").mkdirs()
        // Kotlin's list toString wraps the quoted strings in brackets with commas, which forms a
        // JSON array. It holds the invalid "rot" followed by #000001 to #00000d, 13 valid colors.
        val colors = listOf("\"rot\"") + (1..13).map { "\"#%06x\"".format(it) }
        File(vault, ".ixlevel/farben.json").writeText("""{"stift": $colors, "marker": ["#zzzzzz"]}""")
        // "rot" is skipped and only the first 12 valid colors are kept, each with alpha 110 put
        // into the top byte. A list with no valid color, or a vault with no palette file, gives
        // null.
        assertEquals((1..12).map { it or (110 shl 24) }, loadPalette(vault, 110, "stift"))
        assertNull(loadPalette(vault, 255, "marker"))
        assertNull(loadPalette(File(vault, "fehlt"), 255, "stift"))
    }

    @Test
    fun pagesKeepOrderLevelsAndBackgroundsThroughCreateAndRename() {
        NotebookFiles.ensureDefaultNotebook(vault, null)
        val dir = chapter()
        NotebookFiles.createPage(dir, "B", null)
        // Level 5 is requested, yet the page created after Willkommen gets level 3, so the stored
        // level is bounded.
        NotebookFiles.setLevel(dir, 5, "Willkommen")
        NotebookFiles.loadMeta(dir).also { it.backgrounds["Willkommen"] = "grid"; it.json.put("extra", 1); NotebookFiles.saveMeta(dir, it) }
        // A page created after another one comes right after it, at its level and with its paper.
        val a = NotebookFiles.createPage(dir, "A/1", "Willkommen")
        // The "/" in the requested name becomes "-".
        assertEquals("A-1", a.title)
        assertEquals(3, a.level)
        assertEquals(listOf("Willkommen", "A-1", "B"), NotebookFiles.listPages(dir).map { it.title })
        assertEquals("grid", NotebookFiles.getBackground(a.md))
        // "B" is taken, so the new page becomes "B 2".
        assertEquals("B 2", NotebookFiles.createPage(dir, "B", null).title)
        // Renaming takes ink, notes, order, level and background along; a taken name gets a number.
        NotebookFiles.inkFile(a.md).writeBytes(byteArrayOf(1))
        NotebookFiles.writeNotes(a.md, TreeMap(mapOf("z" to "x")), emptyMap())
        // "B" and "B 2" both exist, so the rename yields "B 3". The page keeps A-1's position in
        // the order and its ink, notes, level and background.
        val renamed = NotebookFiles.renamePage(dir, "A-1", "B")
        assertEquals("B 3", renamed.title)
        assertTrue(renamed.sidecarFile.isFile && File(dir, "B 3.zettel/z.md").isFile)
        assertFalse(File(dir, "A-1.ink").exists() || File(dir, "A-1.zettel").exists())
        assertEquals(3, renamed.level)
        assertEquals(listOf("Willkommen", "B 3", "B", "B 2"), NotebookFiles.listPages(dir).map { it.title })
        val meta = NotebookFiles.loadMeta(dir)
        assertEquals(mapOf("Willkommen" to "grid", "B 3" to "grid"), meta.backgrounds)
        assertEquals(1, meta.json.getInt("extra"))
        NotebookFiles.setLevel(dir, 0, "Willkommen")
        // Setting level 0 removes the page's entry instead of storing 0.
        assertNull(NotebookFiles.loadMeta(dir).levels["Willkommen"])
    }

    @Test
    fun notesFolderFollowsTheMap() {
        NotebookFiles.ensureDefaultNotebook(vault, null)
        val md = NotebookFiles.listPages(chapter()).single().md
        NotebookFiles.writeNotes(md, TreeMap(mapOf("a" to "1", "b" to "2")), emptyMap())
        // The third argument is the previous map. Note "b" appears there but not in the new map,
        // so its file is deleted, and an empty map removes the notes folder itself.
        NotebookFiles.writeNotes(md, TreeMap(mapOf("a" to "1")), mapOf("a" to "1", "b" to "2"))
        assertEquals(mapOf("a" to "1"), NotebookFiles.readNotes(md))
        NotebookFiles.writeNotes(md, TreeMap(), mapOf("a" to "1"))
        assertFalse(NotebookFiles.zettelDir(md).exists())
    }

    @Test
    fun conflictCopiesBecomePagesOfTheirOwn() {
        NotebookFiles.ensureDefaultNotebook(vault, null)
        val dir = chapter()
        File(dir, "Willkommen.md").writeText("lokal")
        File(dir, "Willkommen.sync-conflict-1-x.md").writeText("fremd")
        File(dir, "Willkommen.sync-conflict-2-x.ink").writeBytes(byteArrayOf(7))
        val page = NotebookFiles.listPages(dir).single()
        assertEquals(2, page.conflicts.size)
        val copies = NotebookFiles.resolveConflicts(page)
        assertEquals(listOf("Willkommen (Konflikt)", "Willkommen (Konflikt) 2"), copies.map { it.title })
        assertEquals("fremd", copies[0].md.readText())
        // A lone ink copy gets the page's current text.
        assertEquals("lokal", copies[1].md.readText())
        // The copied ink byte goes into the new page's sidecar.
        assertEquals(1L, copies[1].sidecarFile.length())
        assertTrue(NotebookFiles.listPages(dir).all { it.conflicts.isEmpty() })
    }

    @Test
    fun trashIsListedRestoredAndPurged() {
        NotebookFiles.ensureDefaultNotebook(vault, null)
        val trash = File(vault, ".papierkorb")
        fun entry(name: String, json: String) = File(trash, name).also { it.mkdirs(); File(it, "eintrag.json").writeText(json) }
        // Timestamps are in seconds. The page entry is dated now, the book entry at second 1, and
        // "2-kaputt" holds unreadable JSON.
        val now = System.currentTimeMillis() / 1000
        val page = entry("$now-Alt", """{"kind": "page", "name": "Willkommen", "original": "Mein Notizbuch/Kapitel 1/Willkommen.md",
            "deleted_at": $now, "level": 2, "background": "ruled"}""")
        File(page, "Willkommen.md").writeText("alt")
        File(page, "Willkommen.ink").writeBytes(byteArrayOf(1))
        File(page, "Willkommen.zettel").mkdirs()
        entry("1-Buch", """{"kind": "book", "name": "Buch", "original": "Buch", "deleted_at": 1}""")
        entry("2-kaputt", "{")
        // The unreadable entry is left out of the listing.
        val entries = listTrash(vault)
        assertEquals(listOf(NoteKind.PAGE, NoteKind.BOOK), entries.map { it.info.kind })
        // The original path is taken, so the page comes back as "Willkommen 2" with its ink and
        // notes folder. The trash entry is removed, and the meta gains the order, level and
        // background from the entry.
        val restored = restoreFromTrash(vault, entries[0])
        assertEquals(File(chapter(), "Willkommen 2.md"), restored)
        assertEquals("alt", restored.readText())
        assertTrue(File(chapter(), "Willkommen 2.ink").isFile && File(chapter(), "Willkommen 2.zettel").isDirectory)
        assertFalse(page.exists())
        val meta = NotebookFiles.loadMeta(chapter())
        assertEquals(listOf("Willkommen", "Willkommen 2"), meta.order)
        assertEquals(2, meta.levels["Willkommen 2"])
        assertEquals("ruled", meta.backgrounds["Willkommen 2"])
        // Only entries older than 30 days go; unreadable ones stay.
        purgeTrash(vault)
        assertEquals(listOf("2-kaputt"), trash.list()!!.toList())
    }

    @Test
    fun linksFindPagesAndBacklinks() {
        NotebookFiles.ensureDefaultNotebook(vault, null)
        val dir = chapter()
        val target = NotebookFiles.createPage(dir, "Ziel Seite", null)
        File(dir, "Willkommen.md").writeText("a\nsiehe [[ziel seite#Kopf|hier]]\n")
        NotebookFiles.createPage(dir, "Zwei", null).md.writeText("```\n[[Ziel Seite]]\n```\n[x](Ziel%20Seite.md)")
        NotebookFiles.createPage(dir, "Drei", null).md.writeText("[x](https://a.md) [[Anders]]")
        // findPage ignores case and surrounding spaces.
        assertEquals(target, NotebookFiles.findPage(vault, null, " ZIEL seite"))
        val links = findBacklinks(vault, target)
        assertEquals(listOf("Willkommen" to 1, "Zwei" to 3), links.map { it.from.title to it.line })
        assertEquals("siehe [[ziel seite#Kopf|hier]]", links[0].snippet)
    }

    @Test
    fun assetsGetFreeNamesAndEncodedLinks() {
        val book = File(vault, "B")
        // addAsset writes into the book's assets folder and returns a link relative to a chapter
        // folder, with spaces and parentheses percent-encoded.
        assertEquals("../assets/Mein%20Bild%20%281%29.png", NotebookFiles.addAsset(book, "Mein Bild (1).png", byteArrayOf(1)).second)
        val (file, link) = NotebookFiles.addAsset(book, "Mein Bild (1).png", byteArrayOf(2))
        // The second file with the same name gets "-2" before its extension, and the link is built
        // from that new name.
        assertEquals("Mein Bild (1)-2.png", file.name)
        assertEquals("../assets/Mein%20Bild%20%281%29-2.png", link)
    }
}
