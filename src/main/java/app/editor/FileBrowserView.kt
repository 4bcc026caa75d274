/*
 * Shows a three-level browser over a notebook vault: books, then chapters inside a book, then
 * pages inside a chapter. It is laid out as a header row with back, title and new buttons, a list
 * in the middle, and a bottom bar. The fields `level`, `book` and `chapter` hold where the user
 * is; every navigation method only sets them and calls `reload()`. `reload()` corrects invalid
 * combinations, refills the list through `NotebookFiles`, and updates the header. The rename
 * methods save the open page first when the rename touches it, then run the action through
 * `runAction`, which reloads whether or not the action succeeded.
 */
package app.editor

import app.actions.RenamePageAction
import app.notes.NotebookFiles
import app.notes.PageEntry
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import io.github.ixlevel.ui.MainActivity
import java.io.File

class FileBrowserView(val ui: DialogHelper, val activity: MainActivity) : LinearLayout(ui.activity) {
    /**
     * These three fields must be set together; `reload()` repairs a book or chapter that is not an
     * existing directory by dropping back to a higher level.
     */
    var level = BrowseLevel.BOOKS
    var book: File? = null
    var chapter: File? = null
    /**
     * Replaced as a whole on every `reload()`; it is never edited in place.
     */
    var items: List<BrowserItem> = emptyList()

    private val backButton = ui.createIconButton("back", "Zurück") { goUp() }
    private val titleView = ui.createLabel("", 17f, bold = true)
    private val newButton = ui.createIconButton("plus", "Neu", ActionHandler2(this, 1))
    private val listView = ListView(ui.activity)
    private val adapter = ContentAdapter(0, this)

    init {
        orientation = VERTICAL
        val header = LinearLayout(ui.activity).apply {
            orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(ui.dp(4), ui.dp(4), ui.dp(4), ui.dp(4))
        }
        titleView.apply {
            setSingleLine(); ellipsize = TextUtils.TruncateAt.START; setPadding(ui.dp(6), 0, ui.dp(6), 0)
            setOnClickListener(ClickDispatcher(0, this@FileBrowserView))
        }
        header.addView(backButton); header.addView(titleView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)); header.addView(newButton)
        addView(header); addView(ui.createDivider(false))

        listView.adapter = adapter; listView.divider = null
        listView.isVerticalFadingEdgeEnabled = false
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        // Picking a book clears `chapter` so an old chapter from another book is not kept. Picking
        // a page opens it and leaves the browser where it is.
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let { item ->
                when (item) {
                    is BookItem -> { book = item.book.path; chapter = null; level = BrowseLevel.CHAPTERS; reload() }
                    is FolderItem -> { chapter = item.folder.path; level = BrowseLevel.PAGES; reload() }
                    is PageItem -> activity.openPage(item.page)
                }
            }
        }
        listView.onItemLongClickListener = PageItemLongClickListener(this)
        // Zero height with weight 1 lets the list fill the space between the header and the bottom
        // bar.
        addView(listView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        addView(ui.createDivider(false))
        val bar = LinearLayout(ui.activity).apply {
            orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; setPadding(ui.dp(4), ui.dp(2), ui.dp(4), ui.dp(2))
        }
        bar.addView(ui.createIconButton("search", "Suche", ActionHandler2(this, 2)))
        // An empty weighted view pushes the trash button to the right edge.
        bar.addView(View(ui.activity), LayoutParams(0, 1, 1f))
        bar.addView(ui.createIconButton("trash", "Papierkorb", ActionHandler2(this, 3)))
        addView(bar)
        // Called here so the colours are set before the first display.
        applyTheme()
    }

    fun applyTheme() {
        setBackgroundColor(ui.palette.bgColor)
        listView.selector = ui.roundedBackground(0f)
        titleView.setTextColor(ui.palette.textColor)
        (backButton.drawable as? ToolbarIcon)?.color = ui.palette.textColor
        (newButton.drawable as? ToolbarIcon)?.color = ui.palette.textColor
        // Redraws the existing rows so they pick up the new palette colours.
        adapter.notifyDataSetChanged()
    }

    fun reload() {
        // Uses `appVault()` when no vault directory is set.
        val root = activity.vaultDir ?: activity.appVault()
        // The book is checked before the chapter, so `book` is non-null at CHAPTERS and PAGES, and
        // `chapter` is non-null at PAGES, before the `!!` calls below. For example, if the book
        // folder is deleted while pages are shown, both fields are cleared and the view falls back
        // to BOOKS.
        if (book?.isDirectory != true) { book = null; chapter = null; level = BrowseLevel.BOOKS }
        if (level == BrowseLevel.PAGES && chapter?.isDirectory != true) { chapter = null; level = BrowseLevel.CHAPTERS }
        items = when (level) {
            BrowseLevel.BOOKS -> NotebookFiles.listBooks(root).map { BookItem(it) }
            BrowseLevel.CHAPTERS -> NotebookFiles.listChapters(book!!).map { FolderItem(it) }
            BrowseLevel.PAGES -> NotebookFiles.listPages(chapter!!).map { PageItem(it) }
        }
        titleView.text = when (level) {
            BrowseLevel.BOOKS -> "Bücher"
            BrowseLevel.CHAPTERS -> book!!.name
            BrowseLevel.PAGES -> "${book!!.name} › ${chapter!!.name}"
        }
        backButton.visibility = if (level == BrowseLevel.BOOKS) View.INVISIBLE else View.VISIBLE
        newButton.contentDescription = when (level) {
            BrowseLevel.BOOKS -> "Neues Buch"
            BrowseLevel.CHAPTERS -> "Neues Kapitel"
            BrowseLevel.PAGES -> "Neue Seite"
        }
        adapter.notifyDataSetChanged()
        // Scrolls only when the open page is in the list but outside the visible rows, so the list
        // does not jump when the page is already on screen.
        val current = activity.currentPage
        if (level == BrowseLevel.PAGES && current != null) {
            val index = items.indexOfFirst { it is PageItem && it.page.markdownFile == current.markdownFile }
            if (index >= 0 && (index < listView.firstVisiblePosition || index > listView.lastVisiblePosition)) listView.setSelection(index)
        }
    }

    /**
     * `book` and `chapter` are kept when going up; at the top level nothing changes and no reload
     * happens.
     */
    fun goUp() {
        when (level) {
            BrowseLevel.BOOKS -> return
            BrowseLevel.CHAPTERS -> level = BrowseLevel.BOOKS
            BrowseLevel.PAGES -> level = BrowseLevel.CHAPTERS
        }
        reload()
    }

    /**
     * The chapter comes from the page's directory and the book from the directory above it; if
     * either is not a directory, `reload()` falls back to a higher level.
     */
    fun navigateToPage(page: PageEntry?) {
        if (page == null) return
        chapter = page.directory
        book = page.grandparentFile
        level = BrowseLevel.PAGES
        reload()
    }

    fun renameEntry(parent: File, from: String, to: String) {
        val current = activity.currentPage
        val source = File(parent, from)
        // The separator is appended so that renaming "Kap" matches pages under "Kap/" but not
        // under "Kap2/". The page is saved before its path changes.
        val affectsCurrent = current != null && current.markdownFile.absolutePath.startsWith(source.absolutePath + File.separator)
        if (affectsCurrent) activity.savePage()
        runAction("Umbenennen", RenameAction(parent, from, to, this, source, affectsCurrent, current))
    }

    fun renamePage(p: PageEntry, new: String) {
        val current = activity.currentPage
        // Matches by markdown file, so the open page is saved before the rename moves it.
        val isCurrent = current?.markdownFile == p.markdownFile
        if (isCurrent) activity.savePage()
        runAction("Umbenennen", RenamePageAction(p, new, isCurrent, this))
    }

    /** Führt eine Aktion aus, meldet Fehler als Toast und lädt die Ansicht neu. */
    fun runAction(label: String, action: () -> Any?) {
        // Only `Exception` is caught. The reload runs after success and after failure alike, so
        // the list shows whatever state the action left on disk.
        try { action() } catch (e: Exception) { activity.showToast("$label fehlgeschlagen: ${e.message}") }
        reload()
    }

}
