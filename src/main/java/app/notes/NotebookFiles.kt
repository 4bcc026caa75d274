/*
 * Keeps a notebook tree on disk: a root folder holds book folders, each book holds chapter
 * folders, and each chapter holds pages as .md files with optional .ink companions and
 * "<page>.zettel" folders of sub-notes. Order, colours, page levels and backgrounds live in a
 * hidden JSON file per folder, read by loadMeta and written by saveMeta, which carries
 * unrecognised keys through. Listings merge that stored order with what is actually on disk, so
 * folders and files added or removed elsewhere still appear or drop out. Creation cascades from a
 * new book to its first chapter to an empty first page, and file writes go through
 * writeAtomically.
 */
package app.notes

import android.os.Process
import app.text.WelcomeContent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.TreeMap
import org.json.JSONObject

object NotebookFiles {

    /**
     * Starts with '.', so isHiddenName keeps it out of page listings.
     */
    private const val META_FILE = ".ixlevel.json"

    /** 10 Akzentfarben für neue Ordner. */
    val PALETTE = listOf(
        "#3584e4", "#2ec27e", "#e5a50a", "#e66100", "#c01c28",
        "#9141ac", "#986a44", "#26a269", "#1c71d8", "#c64600",
    )

    // ── Pfad-Helfer ──

    fun listBooks(notebooks: File): List<Book> {
        val data = loadMeta(notebooks)
        val names = mergeOrder(listSubdirs(notebooks), data.order)
        return names.mapIndexed { i, name ->
            val dir = File(notebooks, name)
            // Books without a stored colour take one by position, e.g. the 12th book (i = 11) gets
            // PALETTE[1].
            Book(name, dir, loadMeta(dir).color ?: PALETTE[i % PALETTE.size])
        }
    }

    fun listChapters(book: File): List<Chapter> {
        val data = loadMeta(book)
        val names = mergeOrder(listSubdirs(book), data.order)
        return names.mapIndexed { i, name ->
            val dir = File(book, name)
            // Chapter fallback colours are shifted by 3, so the first chapter (i = 0) gets
            // PALETTE[3].
            Chapter(name, dir, loadMeta(dir).color ?: PALETTE[(i + 3) % PALETTE.size])
        }
    }

    /** Seiten eines Kapitels samt ihren Sync-Konfliktkopien (.md und .ink). */
    fun listPages(chapterDir: File): List<PageEntry> {
        val data = loadMeta(chapterDir)
        // listFiles yields null when the folder is missing or unreadable, which gives an empty
        // page list.
        val files = chapterDir.listFiles()?.toList() ?: return emptyList()
        val names = ArrayList<String>()
        val conflictNames = ArrayList<String>() // Konfliktkopien werden der zugehörigen Seite zugeordnet
        files.forEach { f ->
            val fn = f.name
            // Subfolders such as .zettel and assets, and hidden or temporary files, are never
            // pages.
            if (isHiddenName(fn) || f.isDirectory) return@forEach
            when {
                fn.endsWith(".md") -> {
                    val base = fn.removeSuffix(".md")
                    // A conflict copy like "Idee.sync-conflict-x.md" is not listed as a page of
                    // its own but attached to "Idee" below.
                    if (base.contains(".sync-conflict-")) conflictNames.add(fn) else names.add(base)
                }
                // Plain .ink files pair with their page by name; only conflict copies need
                // collecting.
                fn.endsWith(".ink") && fn.contains(".sync-conflict-") -> conflictNames.add(fn)
            }
        }
        return mergeOrder(names, data.order).map { name ->
            val prefix = "$name.sync-conflict-"
            val conflicts = conflictNames
                .filter { it.startsWith(prefix) }
                .map { File(chapterDir, it) }
            PageEntry(name, File(chapterDir, "$name.md"), data.levels[name] ?: 0, conflicts)
        }
    }

    /** Unterordner, ohne versteckte, Anhänge, Sync-Konflikte und .zettel-Ordner. */
    fun listSubdirs(dir: File): List<String> {
        val files = dir.listFiles() ?: return emptyList()
        return files.filter { it.isDirectory }.map { it.name }.filter { name ->
            !isHiddenName(name) && name != "assets" && !name.contains(".sync-conflict-") && !name.endsWith(".zettel")
        }
    }

    // ── Anlegen ──

    private fun nameTaken(dir: File, ending: String, name: String): Boolean =
        if (ending.isEmpty()) File(dir, name).exists()
        else File(dir, "$name.$ending").exists() || File(dir, "$name.ink").exists() || File(dir, "$name.zettel").exists()

    /**
     * Freier Name im Ordner [dir] für die Endung [endung] ("" für Ordner).
     * Bei Namenskonflikt: "<x> 2", "<x> 3"…
     */
    fun uniqueName(dir: File, base0: String, endung: String): String {
        val base = sanitizeName(base0)
        // A page name is taken if its .md, .ink or .zettel already exists, so a new page never
        // adopts leftovers of an older one.
        if (!nameTaken(dir, endung, base)) return base
        var i = 2
        // Counts upward from 2: with "Idee" and "Idee 2" taken the result is "Idee 3".
        while (nameTaken(dir, endung, "$base $i")) i++
        return "$base $i"
    }

    /** Macht aus einem Titel einen gültigen Dateinamen (höchstens 120 Zeichen). */
    fun sanitizeName(name: String): String {
        val trimmed = name.trim()
        val chars = ArrayList<Char>(trimmed.length)
        for (c in trimmed) {
            // Path separators, reserved characters and control characters become '-'.
            chars.add(if ("/\\\u0000:*?\"<>|".contains(c) || Character.isISOControl(c)) '-' else c)
        }
        // Example: " a/b:c. " becomes "a-b-c"; trailing dots are dropped before the 120-character
        // cut.
        val result = chars.joinToString("").trimEnd('.').trim().take(120)
        // Input of only blanks, dots or nothing falls back to "Unbenannt".
        return if (result.isEmpty()) "Unbenannt" else result
    }

    fun createBook(notebooks: File, title: String): File {
        val name = uniqueName(notebooks, title, "")
        val dir = File(notebooks, name)
        // Creates the book folder and its assets folder in one call.
        File(dir, "assets").mkdirs()
        // The count already includes the new folder, so the first book stores PALETTE[1].
        val count = listBooks(notebooks).size
        val data = loadMeta(dir)
        data.color = PALETTE[count % PALETTE.size]
        saveMeta(dir, data)
        val parentData = loadMeta(notebooks)
        // Appending puts the new book last instead of in alphabetical position.
        if (!parentData.order.contains(name)) parentData.order.add(name)
        saveMeta(notebooks, parentData)
        // Every new book starts with one chapter, which in turn gets one page.
        createChapter(dir, "Kapitel 1")
        return dir
    }

    fun createChapter(book: File, title: String) {
        val name = uniqueName(book, title, "")
        val dir = File(book, name)
        dir.mkdirs()
        // Includes the new chapter, so the first one stores PALETTE[3], matching the listing
        // fallback.
        val count = listChapters(book).size
        val data = loadMeta(dir)
        data.color = PALETTE[(count + 2) % PALETTE.size]
        saveMeta(dir, data)
        val parentData = loadMeta(book)
        if (!parentData.order.contains(name)) parentData.order.add(name)
        saveMeta(book, parentData)
        // Ersteinstieg: ein neues Kapitel bekommt eine leere Seite.
        createPage(dir, "Unbenannte Seite", null)
    }

    /** Legt eine neue, leere .md an und sortiert sie in die Reihenfolge des Kapitels ein. */
    fun createPage(chapterDir: File, rawTitle: String, sourceTitle: String?): PageEntry {
        val name = uniqueName(chapterDir, rawTitle, "md")
        val targetFile = File(chapterDir, "$name.md")
        // The empty file must exist before listPages runs, so the title list below already
        // contains the new page.
        writeAtomically(targetFile, ByteArray(0))
        val data = loadMeta(chapterDir)
        PageMove.insertAtHomeLevel(data, listPages(chapterDir).map { it.title }, targetID = name, sourceID = sourceTitle)
        // The level is read after PageMove has placed the page, and saved only afterwards.
        val entry = PageEntry(name, targetFile, data.levels[name] ?: 0)
        saveMeta(chapterDir, data)
        return entry
    }

    /** Legt beim ersten Start ein Notizbuch mit einer Willkommensseite an. */
    fun ensureDefaultNotebook(notebooks: File, welcome: WelcomeContent?) {
        notebooks.mkdirs()
        // Any existing book means setup already ran, so this returns without touching anything.
        if (listBooks(notebooks).isNotEmpty()) return
        val book = createBook(notebooks, "Mein Notizbuch")
        // createBook cascaded a first chapter and an empty page, which are looked up here.
        val chapter = listChapters(book).firstOrNull() ?: return
        val chapterDir = chapter.dir
        val first = listPages(chapterDir).firstOrNull() ?: return
        // Renames the cascaded "Unbenannte Seite" instead of creating a second page.
        val page = renamePage(chapterDir, first.title, "Willkommen")
        if (welcome != null) {
            val assets = File(book, "assets")
            assets.mkdirs()
            writeAtomically(File(assets, "ixlevel-banner.png"), welcome.banner)
            val md = page.file
            val zettel = zettelDir(md)
            zettel.mkdirs()
            for ((key, text) in welcome.zettel) {
                writeAtomically(File(zettel, "$key.md"), text.toByteArray(Charsets.UTF_8))
            }
            writeAtomically(page.inkFile, welcome.ink)
            // The Markdown is written last, after its banner, sub-notes and ink exist.
            writeAtomically(md, welcome.markdown.toByteArray(Charsets.UTF_8))
        }
    }

    // ── Seitendaten ──

    /** Versteckte Dateien, Sicherungskopien mit "~" und temporäre Schreibdateien. */
    fun isHiddenName(fn: String): Boolean =
        fn.startsWith('.') || fn.startsWith('~') || fn.endsWith(".tmp")

    /** Sortierung der Namen ohne Rücksicht auf Groß-/Kleinschreibung. */
    private val nameOrder =
        Comparator<String> { a, b -> a.lowercase().compareTo(b.lowercase()) }

    /** `items` ist die gespeicherte Reihenfolge; übrige Namen folgen sortiert dahinter. */
    fun mergeOrder(names: List<String>, items: List<String>): MutableList<String> {
        val sorted = names.sortedWith(nameOrder)
        val out = mutableListOf<String>()
        // Stored names missing on disk and repeats are skipped. Example: names [b, A, c], items
        // [c, x, c] give [c, A, b].
        for (it in items) if (it in sorted && it !in out) out.add(it)
        // Names not in the stored order follow, sorted case-insensitively.
        for (n in sorted) if (n !in out) out.add(n)
        return out
    }

    fun saveMeta(dir: File, d: PageData) {
        // Unbekannte Schlüssel bleiben erhalten; geschrieben wird nur bei geändertem Inhalt
        val pairs = mutableListOf<Pair<String, String>>()
        // An empty order is left out entirely; loadMeta then yields an empty list.
        if (d.order.isNotEmpty()) pairs.add("order" to d.order.joinToString(",\n", "[\n", "\n  ]") { "    " + NoteUtils.quoteString(it) })
        d.color?.let { pairs.add("color" to NoteUtils.quoteString(it)) }
        if (d.levels.isNotEmpty()) pairs.add("levels" to d.levels.entries.joinToString(",\n", "{\n", "\n  }") { "    " + NoteUtils.quoteString(it.key) + ": " + it.value })
        if (d.backgrounds.isNotEmpty()) pairs.add("backgrounds" to d.backgrounds.entries.joinToString(",\n", "{\n", "\n  }") { "    " + NoteUtils.quoteString(it.key) + ": " + NoteUtils.quoteString(it.value) })
        val json = d.json
        // Keys kept by loadMeta in d.json come after the four known keys; loadMeta never puts
        // those four into d.json, so none is written twice.
        for (k in json.keys()) pairs.add(k to NoteUtils.jsonToString(1, json.get(k)))
        val text = if (pairs.isEmpty()) "{}" else pairs.joinToString(",\n", "{\n", "\n}") { "  " + NoteUtils.quoteString(it.first) + ": " + it.second }
        val bytes = text.toByteArray(Charsets.UTF_8)
        val file = File(dir, META_FILE)
        // Identical content is not rewritten; an unreadable existing file counts as different.
        if (file.exists() && runCatching { file.readBytes() }.getOrNull()?.contentEquals(bytes) == true) return
        writeAtomically(file, bytes)
    }

    fun loadMeta(dir: File): PageData {
        val result = PageData()
        val json = try {
            JSONObject(File(dir, META_FILE).readText())
        } catch (_: Exception) {
            // A missing or unparsable file gives empty data, and a later saveMeta writes only what
            // the caller sets.
            return result
        }
        json.optJSONArray("order")?.let { arr ->
            for (i in 0 until arr.length()) {
                arr.optString(i, null)?.let { result.order.add(it) }
            }
        }
        if (json.has("color") && !json.isNull("color")) result.color = json.optString("color")
        json.optJSONObject("levels")?.let { ob ->
            for (k in ob.keys()) result.levels[k] = ob.optInt(k, 0).coerceIn(0, 255)
        }
        json.optJSONObject("backgrounds")?.let { ob ->
            for (k in ob.keys()) {
                ob.optString(k, null)?.let { result.backgrounds[k] = it }
            }
        }

        // Alle übrigen Schlüssel unverändert übernehmen
        for (k in json.keys()) {
            if (k !in setOf("order", "color", "levels", "backgrounds")) {
                // Everything else goes into result.json so saveMeta can write it back unchanged.
                result.json.put(k, json.get(k))
            }
        }
        return result
    }

    /** Eigener Hintergrund einer Seite aus den Metadaten ihres Kapitels. */
    fun getBackground(md: File): String? = loadMeta(md.parentFile!!).backgrounds[md.name.removeSuffix(".md")]

    fun setLevel(chapterDir: File, level: Int, title: String) {
        val data = loadMeta(chapterDir)
        // Level 0 removes the entry, since a missing entry reads as 0; higher values are capped at
        // 3, and a negative one is stored but read back as 0.
        if (level == 0) data.levels.remove(title) else data.levels[title] = minOf(level, 3)
        saveMeta(chapterDir, data)
    }

    // ── Umbenennen / Verschieben / Anhänge / Sync-Konflikte ──

    /** Die .ink-Datei zur übergebenen .md-Datei. */
    fun inkFile(md: File): File = File(md.parentFile, md.name.removeSuffix(".md") + ".ink")

    fun renamePage(chapterDir: File, oldTitle: String, rawNewTitle: String): PageEntry {
        val newTitle = sanitizeName(rawNewTitle)
        // The comparison uses the sanitized title, so a title that sanitizes to the old name
        // touches no files.
        if (newTitle == oldTitle) return listPages(chapterDir).find { it.title == oldTitle }
            ?: PageEntry(oldTitle, File(chapterDir, "$oldTitle.md"))
        // If the new name is taken by another page, a suffix such as " 2" is added.
        val got = uniqueName(chapterDir, newTitle, "md")
        val from = File(chapterDir, "$oldTitle.md")
        val to = File(chapterDir, "$got.md")
        // Only a failed .md rename aborts, before any metadata changes; the .ink and .zettel moves
        // below report nothing.
        if (!from.renameTo(to)) throw java.io.IOException("Umbenennen fehlgeschlagen")
        inkFile(from).let { if (it.exists()) it.renameTo(inkFile(to)) }
        moveZettelDir(from, to)
        val data = loadMeta(chapterDir)
        PageMove.pageRenamed(data, oldTitle, got)
        saveMeta(chapterDir, data)
        // Falls back to the level under the old title in case the metadata still has it there.
        return PageEntry(got, to, data.levels[got] ?: data.levels[oldTitle] ?: 0)
    }

    /** Sucht eine Seite nach Titel: erst im Kapitel, dann im Buch, dann in allen Büchern. */
    fun findPage(notebooks: File, chapterDir: File?, title: String): PageEntry? {
        // Matching is case-insensitive and ignores surrounding blanks.
        val key = title.trim().lowercase(Locale.ROOT)
        if (chapterDir != null) {
            findPageIn(chapterDir, key)?.let { return it }
            val book = chapterDir.parentFile
            if (book != null) {
                // Scans every chapter of the same book, including the one already checked.
                for (chapter in listChapters(book)) {
                    findPageIn(chapter.dir, key)?.let { return it }
                }
            }
        }
        // Last resort over all books, which may revisit chapters searched above.
        for (book in listBooks(notebooks)) {
            for (chapter in listChapters(book.dir)) {
                findPageIn(chapter.dir, key)?.let { return it }
            }
        }
        return null
    }

    private fun findPageIn(chapterDir: File, key: String): PageEntry? =
        listPages(chapterDir).firstOrNull { it.title.lowercase(Locale.ROOT) == key }

    /** Legt für jede Konfliktkopie einer Seite eine eigene Seite "<Titel> (Konflikt)" an. */
    fun resolveConflicts(page: PageEntry): List<PageEntry> {
        val chapterDir = page.directory
        // Dropping the last extension gives "Idee.sync-conflict-x" for both its .md and .ink, so
        // each conflict pair yields one copy.
        val bases = page.conflicts.map { f ->
            val fn = f.name
            val dot = fn.lastIndexOf('.')
            if (dot != -1) fn.substring(0, dot) else fn
        }.distinct().sorted()
        val created = ArrayList<PageEntry>()
        for (base in bases) {
            val md = File(chapterDir, "$base.md")
            val ink = File(chapterDir, "$base.ink")
            val title = page.title
            // Repeated copies get names like "Idee (Konflikt) 2", and the page's own title is
            // passed as the source title.
            val copy = createPage(chapterDir, "$title (Konflikt)", title)
            val mdExists = md.exists()
            val target = copy.file
            if (mdExists) {
                // The conflict .md replaces the new empty file; with only an .ink conflict the
                // page's current text is copied instead.
                target.delete()
                md.renameTo(target)
            } else {
                page.file.copyTo(target, overwrite = true)
            }
            if (ink.exists()) {
                ink.renameTo(copy.inkFile)
            } else if (page.inkFile.exists() && !md.exists()) {
                // Without a conflict .ink, the page's .ink is copied unless the conflict .md is
                // still in place.
                page.inkFile.copyTo(copy.inkFile, overwrite = true)
            }
            // Conflict files moved here no longer show up as conflicts in later listings.
            created.add(copy)
        }
        return created
    }

    /** Speichert einen Anhang im Ordner "assets" des Buchs; liefert Datei und relativen Link. */
    fun addAsset(book: File, name: String, bytes: ByteArray): Pair<File, String> {
        val assets = File(book, "assets")
        assets.mkdirs()
        val safe = sanitizeName(name)
        var target = File(assets, safe)
        if (target.exists()) {
            val dot = safe.lastIndexOf('.')
            // A dot at position 0 counts as no extension, so ".bild" stays whole.
            val (stem, ext) = if (dot > 0) Pair(safe.substring(0, dot), safe.substring(dot)) else Pair(safe, "")
            var i = 2
            // Example: with "foto.png" present the next free name is "foto-2.png".
            while (File(assets, "$stem-$i$ext").exists()) i++
            target = File(assets, "$stem-$i$ext")
        }
        writeAtomically(target, bytes)
        val encoded = StringBuilder()
        // Percent-encodes characters that would break a Markdown link, e.g. "mein bild (1).png"
        // becomes "mein%20bild%20%281%29.png"; all others pass through.
        for (c in target.name) {
            when (c) {
                ' ' -> encoded.append("%20")
                '#' -> encoded.append("%23")
                '%' -> encoded.append("%25")
                '<' -> encoded.append("%3C")
                '>' -> encoded.append("%3E")
                '[' -> encoded.append("%5B")
                ']' -> encoded.append("%5D")
                '(' -> encoded.append("%28")
                ')' -> encoded.append("%29")
                else -> encoded.append(c)
            }
        }
        // The link is relative to a chapter folder, whose parent is the book holding assets.
        return Pair(target, "../assets/$encoded")
    }

    /** Schreibt über eine temporäre Datei und benennt sie danach um. */
    fun writeAtomically(path: File, bytes: ByteArray) {
        val parent = path.absoluteFile.parentFile ?: throw IOException("kein Ordner")
        // The leading dot and ".tmp" make the temp file hidden, and the process id keeps it apart
        // from other processes.
        val tmp = File(parent, "." + path.name + "." + Process.myPid() + ".tmp")
        try {
            FileOutputStream(tmp).use { stream ->
                stream.write(bytes)
                stream.flush()
                // Syncs the data to storage before the rename makes it visible under the real
                // name.
                stream.fd.sync()
            }
            if (!tmp.renameTo(path)) {
                // If the first rename fails, an existing target is deleted and the rename retried;
                // if no target exists, the failure is reported.
                if (!path.exists() || !path.delete() || !tmp.renameTo(path)) {
                    throw IOException("Umbenennen nach " + path.name + " fehlgeschlagen")
                }
            }
        } catch (e: IOException) {
            // The temp file is removed only for IOException; other exceptions leave it behind.
            tmp.delete()
            throw e
        }
    }

    // ── Lebende Notizen (Zettel) ──
    // Eigener Ordner "<Notizname>.zettel/" je Seite mit den Lebenden Notizen als .md-Dateien.

    /** Der .zettel-Ordner zur übergebenen .md-Datei: "<Notizname>.zettel". */
    fun zettelDir(md: File): File = File(md.parentFile, "${md.name.removeSuffix(".md")}.zettel")

    /** Zieht den .zettel-Ordner beim Umbenennen einer Seite mit. */
    fun moveZettelDir(from: File, to: File) {
        val fromDir = zettelDir(from)
        val toDir = zettelDir(to)
        // Pages without sub-notes have nothing to move.
        if (!fromDir.isDirectory) return
        if (fromDir.renameTo(toDir)) return
        // When renaming the folder fails, it is copied over the target and the original then
        // removed.
        fromDir.copyRecursively(toDir, overwrite = true)
        fromDir.deleteRecursively()
    }

    fun readNotes(md: File): TreeMap<String, String> {
        // A TreeMap keeps the notes sorted by name.
        val d = TreeMap<String, String>()
        val files = zettelDir(md).listFiles() ?: return d
        for (file in files) {
            val name = file.name
            // Sync tool temporaries are skipped as well as hidden names.
            if (isHiddenName(name) || name.startsWith("~syncthing~")) continue
            if (!name.endsWith(".md") || !file.isFile) continue
            // Unreadable files are skipped without error.
            try { d[name.removeSuffix(".md")] = file.readText() } catch (_: Throwable) {}
        }
        return d
    }

    /** Synchronisiert die .md-Dateien im .zettel-Ordner mit der eingelesenen Map (keine anderen .zettel-Struktur anfassen!). */
    fun writeNotes(md: File, contents: TreeMap<String, String>, oldContents: Map<String, String>) {
        val dir = zettelDir(md)
        for ((key, text) in contents) {
            // Only changed or missing files are written; the folder is created on the first write.
            if (oldContents[key] != text || !File(dir, "$key.md").exists()) {
                dir.mkdirs()
                writeAtomically(File(dir, "$key.md"), text.toByteArray(Charsets.UTF_8))
            }
        }
        for (key in oldContents.keys) {
            // Notes present before but missing now are deleted.
            if (!contents.containsKey(key)) File(dir, "$key.md").delete()
        }
        // File.delete removes only an empty folder, so other files inside are kept.
        if (contents.isEmpty()) dir.delete()
    }

    // ── Namen, unter denen die Aufrufer dieselben Funktionen kennen ──

    fun ensureVault(notebooks: File, welcome: WelcomeContent?) = ensureDefaultNotebook(notebooks, welcome)
    /**
     * These aliases forward their arguments unchanged.
     */
    fun writeAtomic(path: File, bytes: ByteArray) = writeAtomically(path, bytes)
    fun notesDir(md: File): File = zettelDir(md)
    fun paperFor(md: File): String? = getBackground(md)
    fun readMeta(dir: File): PageData = loadMeta(dir)
    fun writeMeta(dir: File, d: PageData) = saveMeta(dir, d)
    fun createEntry(notebooks: File, title: String): File = createBook(notebooks, title)
}

/**
 * The top-level functions below forward to NotebookFiles.
 */
fun listBooks(notebooks: File): List<Book> = NotebookFiles.listBooks(notebooks)

fun listChapters(book: File): List<Chapter> = NotebookFiles.listChapters(book)

fun listPages(chapterDir: File): List<PageEntry> = NotebookFiles.listPages(chapterDir)

fun readNotes(md: File): TreeMap<String, String> = NotebookFiles.readNotes(md)
