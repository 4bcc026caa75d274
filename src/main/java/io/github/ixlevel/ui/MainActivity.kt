/*
 * Main screen of a handwriting-and-text notebook. It builds its whole view tree in code, opens a
 * notebook folder on disk and shows one page at a time in an InkNoteView inside a zoomable scroll
 * view, with a FileBrowserView either beside the page or laid over it. Each open page is tracked
 * by a snapshot of its text bytes, ink bytes and note map, plus a fingerprint of file sizes and
 * times. savePage writes only the parts that differ from the snapshot, and reloadIfChanged
 * compares the fingerprint on resume to pick up outside edits, writing conflict copies when
 * unsaved local edits exist. Startup runs onCreate, which builds the views, then
 * checkStoragePermission, which leads to the permission screen, the folder chooser or openVault.
 * The direct-pen session is resynced through updateInkPen whenever focus, tool, selection or
 * layout changes.
 */
package io.github.ixlevel.ui

import actions.NoteAction
import adapter.Prefs
import app.notes.MarkdownParser
import app.notes.Note
import app.notes.NoteUtils
import app.notes.NotebookFiles
import app.notes.PageEntry
import app.notes.SortComparator
import app.ink.StrokeSink
import app.text.WelcomeContent
import app.editor.EditorController
import app.editor.ActionInvokeAdapter
import app.editor.ActionRunnable2
import app.editor.BackgroundTask
import app.editor.ClickDispatcher
import app.editor.ColorPickCallback
import app.editor.DeviceSupport
import app.editor.DialogClickListener
import app.editor.DialogHelper
import app.editor.DialogRefreshListener
import app.editor.FileUtils2
import app.editor.FileBrowserView
import app.editor.FloatValueClickListener
import app.editor.InkNoteView
import app.editor.IntValueClickListener
import app.editor.LayoutChangeListener
import app.editor.LongClickListener
import app.editor.MainActions
import app.editor.MainTask
import app.editor.OnyxPenBridge
import app.editor.PageActionCallback
import app.editor.RemoveFileListener
import app.editor.RenameClickListener
import app.editor.ScrollListener
import app.editor.ScrollRunnable
import app.editor.ScrollRunnable2
import app.editor.SearchDialog
import app.editor.SettingsClickListener
import app.editor.SharedResources
import app.editor.StrokeDrawer
import app.editor.StrokeView
import app.editor.SystemInsetsPaddingListener
import app.editor.TaskRunnable
import app.editor.ThemePalette
import app.editor.ToolSelectionHandler
import widgets.ToolType
import app.editor.ToolbarIcon
import app.editor.WindowUtils
import app.editor.ZoomScrollView

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import org.lsposed.hiddenapibypass.HiddenApiBypass

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Activity that owns the layout, the current page and its on-disk state. Most buttons get small
 * handler objects built with the activity and an integer code, and those handlers call back into
 * the public methods here.
 */
class MainActivity : Activity() {
    /**
     * Null unless the onyx_pen preference is on, the device is supported and OnyxPenBridge could
     * be constructed (see updateOnyxPen). updateInkPen and pauseInk return early while it is null.
     */
    var inkSession: OnyxPenBridge? = null
    /**
     * Set by pauseInk. While true, updateInkPen turns the direct pen off.
     */
    var inputPaused = false
    /**
     * Becomes true only in openVault. Volume-key paging, back-button library toggling and the
     * resume path (reload instead of permission check) depend on it.
     */
    var vaultReady = false
    /**
     * Once set, checkStoragePermission returns immediately, so the first-run chooser dialog cannot
     * be stacked a second time.
     */
    var vaultChooserShown = false
    /**
     * Nullable because buildToolBar creates it; updateRulerButton does nothing before then.
     */
    var rulerButton: ImageButton? = null
    /**
     * Read only on wide screens. Narrow screens use libraryOpenFlag instead.
     */
    var libraryHidden = false   // breiter Bildschirm: Bibliothek zuklappbar
    /**
     * Set after the first loadPage. updateEditorLayout then posts a horizontal-scroll task, and
     * the margin-shift scroll is skipped while it is true.
     */
    var pageOpened = false

    /**
     * Created first in onCreate, because the theme is derived from it before super.onCreate.
     */
    lateinit var prefs: Prefs
    lateinit var pal: ThemePalette
    lateinit var ui: DialogHelper
    /**
     * Main-thread handler. Delayed tasks are removed by instance, which is why the tasks below are
     * kept as fields.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Null until openVault. Trash, page finder and fallback-page lookups return early or skip
     * while it is null.
     */
    var vaultDir: File? = null
    var currentPage: PageEntry? = null
    /**
     * Text bytes, ink bytes and note map as last read from or written to disk. savePage diffs
     * against it, and reloadIfChanged uses it as the common base when deciding on conflict copies.
     */
    var pageSnapshot: Triple<ByteArray, ByteArray, Map<String, String>> =
        Triple(ByteArray(0), ByteArray(0), emptyMap())
    /**
     * Output of fingerprint() for the current page. It stays empty until a page is loaded, so the
     * first comparison never matches.
     */
    var pageFingerprint: String = ""

    lateinit var shell: LinearLayout
    lateinit var topBar: LinearLayout
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var banner: LinearLayout
    lateinit var body: FrameLayout
    lateinit var library: FileBrowserView
    lateinit var pageHost: FrameLayout
    lateinit var editor: InkNoteView
    lateinit var scroll: ZoomScrollView
    lateinit var selBar: LinearLayout
    lateinit var toolScroll: HorizontalScrollView
    lateinit var toolBar: LinearLayout
    /**
     * Rebuilt by buildToolBar. updateToolStates walks it to mark the active tool.
     */
    val toolButtons = HashMap<ToolType, ImageButton>()
    lateinit var undoBtn: ImageButton
    lateinit var redoBtn: ImageButton
    /**
     * Open state of the library overlay on narrow screens. It also blocks volume-key paging and
     * the direct pen while the overlay covers the page.
     */
    var libraryOpenFlag = false
    lateinit var live: StrokeView

    /**
     * Handed to OnyxPenBridge as its second argument when the pen session is created.
     */
    val strokeSink = StrokeSink(this)
    /**
     * Rescheduled by pauseInk. It runs 350 ms after the last pause request.
     */
    val inkIdleTask = ActionRunnable2(this, 0)
    /**
     * savePage removes it first, so a pending delayed save does not run again right after an
     * immediate save.
     */
    val saveTask = ActionRunnable2(this, 1)
    /**
     * Posted 2.5 s after each resume and removed in onPause, so it never fires while the activity
     * is in the background.
     */
    val syncTask = BackgroundTask(0, this)

    /**
     * Derives the palette before setTheme and super.onCreate so the window starts in the right
     * light or dark style. It then builds the view tree top to bottom: top bar, banner, body,
     * selection bar, tool bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = Prefs(this)
        val darkManual = prefs.isDark(this)
        val einkManual = prefs.eink()
        pal = ThemePalette(darkManual, einkManual)
        // setTheme must come before super.onCreate to affect the window decor.
        setTheme(if (darkManual) android.R.style.Theme_Material_NoActionBar
                 else android.R.style.Theme_Material_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        ui = DialogHelper(this, pal)
        // Resize mode shrinks the layout when the keyboard opens, keeping the caret line visible
        // inside the scroll view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // E-Ink: Activity-Animationen aus
        if (pal.highContrast) window.setWindowAnimations(0)

        // Edge-to-edge: Leisten-Hoehe kommt per Fenster-Insets zur Laufzeit.
        if (Build.VERSION.SDK_INT >= 30) WindowUtils.disableDecorFit(window)
        else {
            // Before API 30 edge-to-edge is requested through legacy layout flags. applyPalette
            // must re-include these flags, because it overwrites the whole flag set.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        shell = LinearLayout(this)
        shell.orientation = LinearLayout.VERTICAL
        // Because the decor no longer fits system windows, this listener pads the shell by the
        // system bar insets.
        shell.setOnApplyWindowInsetsListener(SystemInsetsPaddingListener())
        shell.requestApplyInsets()

        // Leiste: Bibliothek | Titel | Suche | Mehr
        topBar = LinearLayout(this)
        topBar.gravity = Gravity.CENTER_VERTICAL
        topBar.setPadding(ui.dp(2), 0, ui.dp(2), 0)
        // The first top-bar button toggles the library.
        topBar.addView(ui.createIconButton("library", "Bibliothek", EditorController(this, 29)))

        val titleBox = LinearLayout(this)
        titleBox.orientation = LinearLayout.VERTICAL
        titleBox.setPadding(ui.dp(6), ui.dp(2), ui.dp(6), ui.dp(2))
        titleView = ui.createLabel("", 18f, bold = true)
        titleView.setSingleLine()
        titleView.ellipsize = TextUtils.TruncateAt.END
        subtitleView = ui.createLabel("", 12f, pal.textMutedColor)
        subtitleView.setSingleLine()
        // Truncating at the start cuts the book and chapter names first, so the modification time
        // at the end stays visible.
        subtitleView.ellipsize = TextUtils.TruncateAt.START
        titleBox.addView(titleView)
        titleBox.addView(subtitleView)
        titleBox.setOnClickListener(ClickDispatcher(1, this))
        // Weight 1 with zero width makes the title block fill the space between the icon buttons.
        topBar.addView(titleBox, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        topBar.addView(ui.createIconButton("search", "Suche", MainActions(this, 0)))
        topBar.addView(ui.createIconButton("more", "Men\u00fc", MainActions(this, 1)))

        // Top bar height is one button size plus 4 dp.
        val statusFill = ui.buttonSize()
        shell.addView(topBar, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, statusFill + ui.dp(4)))
        shell.addView(ui.createDivider(false))

        // Konflikt-Banner (anfangs ausgeblendet)
        banner = LinearLayout(this)
        banner.orientation = LinearLayout.HORIZONTAL
        banner.gravity = Gravity.CENTER_VERTICAL
        banner.setPadding(ui.dp(12), ui.dp(4), ui.dp(4), ui.dp(4))
        // Hidden until updateConflictBanner finds a sync conflict on the current page.
        banner.visibility = View.GONE
        shell.addView(banner)

        // Inhalt: Blatt + Bibliothek
        body = FrameLayout(this)
        // The activity is passed as host, and later code reaches back through editor.host.
        editor = InkNoteView(this, prefs, this)
        // The zoom scroll view wraps the editor and owns the vertical scroll. Its hscroll member
        // owns the horizontal scroll.
        scroll = ZoomScrollView(this, editor, EditorController(this, 0))
        pageHost = FrameLayout(this)
        pageHost.addView(scroll, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Live-Ebene der direkten Stiftspitze (Boox)
        live = StrokeView(this)
        // The live stroke layer sits on top of the scroll view at the same size. updateInkPen uses
        // its width and height as the pen surface.
        pageHost.addView(live, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        editor.setLiveInk(live)
        // Page-host size changes feed updateEditorLayout, which returns early until the host has a
        // width.
        pageHost.addOnLayoutChangeListener(LayoutChangeListener(this))
        // Separate listeners with codes 0 and 1 for the vertical scroller and its inner horizontal
        // scroller.
        scroll.setOnScrollChangeListener(ScrollListener(this, 0))
        scroll.hscroll.setOnScrollChangeListener(ScrollListener(this, 1))

        // Created here but not attached; updateLayout decides where it goes.
        library = FileBrowserView(ui, this)
        // Weight 1 with zero height gives the body all height left over after the bars.
        shell.addView(body, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Auswahlleiste
        selBar = LinearLayout(this)
        selBar.gravity = Gravity.CENTER_VERTICAL
        selBar.visibility = View.GONE
        // The selection bar scrolls horizontally; updateSelectionBar hides this wrapper together
        // with the bar.
        val selScroll = HorizontalScrollView(this)
        selScroll.isHorizontalScrollBarEnabled = false
        selScroll.addView(selBar)
        shell.addView(selScroll)
        shell.addView(ui.createDivider(false))

        toolBar = LinearLayout(this)
        toolBar.gravity = Gravity.CENTER_VERTICAL
        toolScroll = HorizontalScrollView(this)
        toolScroll.isHorizontalScrollBarEnabled = false
        toolScroll.overScrollMode = View.OVER_SCROLL_NEVER
        toolScroll.addView(toolBar)
        shell.addView(toolScroll)
        // Needs both editor (for the ruler state) and toolBar, so it runs only after both exist.
        buildToolBar()

        // Layout first, then colors, then the storage check that may replace the content view or
        // open the vault.
        updateLayout()
        applyPalette()
        checkStoragePermission()
    }

    /**
     * Pushes the current palette into the dialog helper, window bars, bar backgrounds, icons,
     * editor and paper. It is called on creation order changes, theme switches and dark-mode
     * changes.
     */
    fun applyPalette() {
        ui.palette = pal
        window.statusBarColor = pal.toolbarColor
        window.navigationBarColor = pal.toolbarColor
        val sdk = Build.VERSION.SDK_INT
        @Suppress("DEPRECATION")
        val layoutFlags = if (sdk < 30)
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        else 0
        // Helles Design: dunkle Symbole in Status- und Navigationsleiste
        @Suppress("DEPRECATION")
        val lightFlags = if (pal.dark) 0
            else (if (sdk >= 26) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else 0) or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = lightFlags or layoutFlags
        shell.setBackgroundColor(pal.toolbarColor)
        topBar.setBackgroundColor(pal.toolbarColor)
        toolScroll.setBackgroundColor(pal.toolbarColor)
        selBar.setBackgroundColor(pal.toolbarColor)
        titleView.setTextColor(pal.textColor)
        subtitleView.setTextColor(pal.textMutedColor)
        banner.setBackgroundColor(
            if (pal.highContrast) Color.WHITE
            else (if (pal.dark) Color.rgb(74, 58, 16) else Color.rgb(253, 240, 196))
        )
        // Only ImageButtons are retinted, so the title block between them is skipped.
        for (i in 0 until topBar.childCount) {
            val child = topBar.getChildAt(i)
            if (child is ImageButton) {
                (child.drawable as? ToolbarIcon)?.color = pal.textColor
                child.background = ui.roundedBackground(8f)
            }
        }
        // E-Ink-Modus auf die Papier-Ansicht durchreichen
        scroll.eink = pal.highContrast
        scroll.setBackgroundColor(pal.surfaceColor)
        library.applyTheme()
        // Toolbar buttons and separators take their colors when created, so the toolbar is rebuilt
        // instead of recolored.
        buildToolBar()

        // Blatt-Hintergrund anwenden (per Seite gespeichert, sonst globaler Standard)
        val zoom = prefs.zoom()
        // A background stored for the page wins over the global paper preference. With no open
        // page the global value is used.
        val bgColor = currentPage?.let { NotebookFiles.getBackground(it.markdownFile) }
            ?: prefs.paperBg()
        editor.applyStyle(pal, zoom, bgColor)
        updateSelectionBar()
        updateConflictBanner()
    }

    /* --- Layout: breit = nebeneinander (Bibliothek zuklappbar), schmal = Overlay --- */

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dark = prefs.isDark(this)
        if (dark != pal.dark) {
            val einkManual = prefs.eink()
            pal = ThemePalette(dark, einkManual)
            applyPalette()
        }
        updateLayout()
    }

    /**
     * Rebuilds the body for the current width. On wide screens the library sits in a row beside
     * the page; on narrow screens both are stacked in the FrameLayout with the library on top as
     * an overlay.
     */
    fun updateLayout() {
        // Both reused views are detached from any previous parent first. A view with a parent
        // cannot be added again, and the wide layout's row is a new parent each time.
        body.removeAllViews()
        (library.parent as? ViewGroup)?.removeView(library)
        (pageHost.parent as? ViewGroup)?.removeView(pageHost)

        if (isWideScreen()) {
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            // The library takes 30 % of the width, clamped to 260–360 dp. For example, 1000 dp
            // gives 300, 800 dp gives 240 which is raised to 260, and 1400 dp gives 420 which is
            // capped at 360.
            val libDp = (resources.configuration.screenWidthDp * 0.3f).coerceIn(260f, 360f)
            library.visibility = if (!libraryHidden) View.VISIBLE else View.GONE
            row.addView(library,
                LinearLayout.LayoutParams((libDp * ui.density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))
            val div = ui.createDivider(true)
            // The divider follows the library's visibility so a hidden library leaves no stray
            // line.
            div.visibility = library.visibility
            row.addView(div)
            row.addView(pageHost,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            body.addView(row, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            body.addView(pageHost, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Added after pageHost so it draws above the page.
            body.addView(library, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            library.visibility = if (libraryOpenFlag) View.VISIBLE else View.GONE
        }
        // Posted so it runs after the new hierarchy has been laid out.
        handler.post(ActionRunnable2(this, 2))
    }

    /**
     * 720 dp is the single switch between side-by-side and overlay layout.
     */
    fun isWideScreen() = resources.configuration.screenWidthDp >= 720

    /**
     * Handles volume-key and page-key paging plus Ctrl shortcuts before normal key dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Lautstaerketasten blaettern (in den Einstellungen abschaltbar)
        val volumeKeys = prefs.sp.getBoolean("volume_keys", prefs.eink())
        if (volumeKeys && vaultReady && !libraryOpenFlag
            && (event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || event.keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (event.action == KeyEvent.ACTION_DOWN)
                scroll.scrollPage(event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            // Returns true for both key down and key up, so neither reaches the system volume
            // control. Only the down event scrolls.
            return true
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            scroll.scrollPage(true); return true
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            scroll.scrollPage(false); return true
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.isCtrlPressed) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_K -> { showPageFinder(""); return true }
                KeyEvent.KEYCODE_S -> { savePage(); return true }
                KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_EQUALS ->
                { setZoom(prefs.zoom() * 1.15f, null, null); return true }
                KeyEvent.KEYCODE_MINUS ->
                { setZoom(prefs.zoom() / 1.15f, null, null); return true }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /* --- Blatt anzeigen --- */

    fun openPage(p: PageEntry) = loadPage(p, null)

    /**
     * Saves the current page first, then reads the new page's files and swaps them in. Unreadable
     * or missing text and ink files become empty byte arrays.
     */
    fun loadPage(p: PageEntry, restoreScrollY: Int?) {
        val md = p.markdownFile
        savePage()
        val text = runCatching { md.readBytes() }.getOrDefault(ByteArray(0))
        val ink = runCatching { p.inkFile.readBytes() }.getOrDefault(ByteArray(0))
        val pages = NotebookFiles.readNotes(md)
        // The snapshot and fingerprint are taken from disk before the editor loads, so savePage's
        // later diff compares against exactly what was read.
        pageSnapshot = Triple(text, ink, pages)
        pageFingerprint = fingerprint(p)
        currentPage = p
        editor.isEnabled = true

        val zoom = prefs.zoom()
        val bgColor = NotebookFiles.getBackground(md) ?: prefs.paperBg()
        editor.applyStyle(pal, zoom, bgColor)
        editor.load(String(text, Charsets.UTF_8), ink, pages,
            NotebookFiles.getBackground(md) ?: prefs.paperBg())

        prefs.sp.edit().putString("last_page", md.absolutePath).apply()
        // Moves the page to the front of the recent list, drops its older entry and keeps 15. For
        // example, [a, b, c] becomes [b, a, c] when b is opened.
        val recent = (listOf(md.absolutePath) +
                prefs.recent().filter { it != md.absolutePath }).take(15)
        prefs.sp.edit().putString("recent", recent.joinToString("\n")).apply()

        updateTitle()
        updateConflictBanner()
        // On narrow screens the library overlay closes when a page opens.
        if (!isWideScreen() && libraryOpenFlag) toggleLibrary()
        library.reload()
        pageOpened = true
        updateEditorLayout()
        // Posted so the restore or initial scroll runs after the editor has laid out its new
        // content.
        scroll.post(MainTask(this, restoreScrollY, text, 2))
    }

    /** Seite wurde umbenannt/verschoben: offene Seite still nachziehen. */
    fun onPageMoved(old: File, page: PageEntry?) {
        if (currentPage?.markdownFile != old) return
        // A null page means the old file is gone. The first page of the vault is opened instead,
        // or the empty state is shown.
        if (page == null) {
            currentPage = null
            val fallback = vaultDir?.let { findFirstPage(it) }
            if (fallback != null) openPage(fallback) else showNoPage()
            return
        }
        val md = page.markdownFile
        currentPage = page
        val text = runCatching { md.readBytes() }.getOrDefault(ByteArray(0))
        val ink = runCatching { page.inkFile.readBytes() }.getOrDefault(ByteArray(0))
        val pages = NotebookFiles.readNotes(md)
        pageSnapshot = Triple(text, ink, pages)
        pageFingerprint = fingerprint(page)
        prefs.sp.edit().putString("last_page", md.absolutePath).apply()
        updateTitle()
        library.navigateToPage(page)
    }

    /**
     * Empty state: the editor is cleared with the "plain" background and disabled, so no input
     * lands on a page that does not exist.
     */
    fun showNoPage() {
        currentPage = null
        editor.load("", ByteArray(0), emptyMap(), "plain")
        editor.isEnabled = false
        titleView.text = "Keine Seite"
        subtitleView.text = "Lege in der Bibliothek ein Buch an"
    }

    /**
     * Title is the page name. Subtitle is "book › chapter", followed by the file's modification
     * time in German long form when formatting succeeds.
     */
    fun updateTitle() {
        val page = currentPage ?: return
        titleView.text = page.title
        val mtime = try {
            SimpleDateFormat("EEEE, d. MMMM yyyy \u00b7 HH:mm", Locale.GERMAN)
                .format(Date(page.markdownFile.lastModified()))
        } catch (e: Throwable) { "" }
        val bookName = page.book().name
        val chapterName = page.chapter().name
        subtitleView.text = "$bookName \u203a $chapterName" +
            if (mtime.isNotEmpty()) "  \u00b7  $mtime" else ""
    }

    /**
     * Rebuilds the conflict banner from scratch each time. It shows only when the current
     * PageEntry lists conflicts, and its button leads to the resolve choice.
     */
    fun updateConflictBanner() {
        banner.removeAllViews()
        val page = currentPage
        if (page != null && page.conflicts.isNotEmpty()) {
            banner.visibility = View.VISIBLE
            val label = ui.createLabel("Sync-Konflikt: Es gibt eine weitere Version dieser Seite.", 14f)
            banner.addView(label, LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            banner.addView(ui.createRowButton("L\u00f6sen\u2026", MainActions(this, 10)))
            return
        }
        banner.visibility = View.GONE
    }

    /** Direkte Stiftspitze aktualisieren: Strichstil, Flaeche und ausgesparte Zettel. */
    fun updateInkPen() {
        val session = inkSession ?: return
        val helper = session.touchHelper
        val tool = editor.tool
        var exclude: List<Rect> = emptyList()
        if (vaultReady && !inputPaused && hasWindowFocus() && currentPage != null
            && live.width > 0 && (isWideScreen() || !libraryOpenFlag)
            && editor.selectedNote == null && editor.lassoSel.isEmpty()
            && (tool == ToolType.PEN || tool == ToolType.MARKER ||
                (tool == ToolType.TEXT && prefs.sp.getBoolean("pen_always_draws", true)))) {
            val marker = tool == ToolType.MARKER
            val lineColor = if (marker) prefs.markerColor() else prefs.penColor()
            // The stored color is passed as opaque RGBA and converted through InkColors for the
            // current dark and E-Ink mode.
            val col = StrokeDrawer.adjustedColor(
                intArrayOf(Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor), 255),
                pal.dark, pal.highContrast, 1f)
            val w = editor.scale * (if (marker) prefs.markerWidth() else prefs.penWidth())
            val kind = if (marker) 1 else prefs.sp.getInt("pen_kind", 0)
            try {
                helper.setStrokeWidth(w.coerceAtLeast(1f))
                helper.setStrokeColor(col)
                // Maps kinds to stroke styles: kind 1 becomes style 2, kind 2 becomes style 1, and
                // anything else becomes 0. The marker always counts as kind 1.
                helper.setStrokeStyle(if (kind == 1) 2 else if (kind == 2) 1 else 0)
            } catch (e: Throwable) { Log.w("IxleVel", "Onyx setStyle", e) }
            // Side-button erase is enabled only when the pen button preference is "eraser". Errors
            // from that call are ignored.
            val sideErase = prefs.penButton() == "eraser"
            try { helper.enableSideBtnErase(sideErase) } catch (ignored: Throwable) {}
            val surface = Rect(0, 0, live.width, live.height)
            val notes = editor.notes
            if (notes.isNotEmpty()) {
                val (originX, originY) = editor.origin()
                val offsets = editor.lineOffsets()
                // Gedrehte Zettel als Rechtecke von der Stiftflaeche aussparen
                exclude = notes.map { note ->
                    val lineTop = editor.lineTop(note.line, offsets)
                    val scale = editor.scale
                    // Notes are positioned relative to the top of their anchor line. The pivot is
                    // the top-center of the note in scaled view coordinates.
                    val centerX = (note.width / 2f + note.x) * scale + editor.marginLeft
                    val noteHeight = editor.noteHeight(note) * editor.scale
                    val noteWidth = note.width * editor.scale
                    val topY = note.y * scale + lineTop
                    val rotation = Math.toRadians(note.angle.toDouble())
                    val cosV = Math.cos(rotation).toFloat()
                    val sinV = Math.sin(rotation).toFloat()
                    val half = noteWidth / 2f
                    var maxX = -Float.MAX_VALUE
                    var minX = Float.MAX_VALUE
                    var minY = Float.MAX_VALUE
                    var maxY = -Float.MAX_VALUE
                    // The four corners are taken relative to the top-center pivot and rotated by
                    // the note angle. For a 100×50 note at 90° with its pivot at (200, 300), the
                    // corners become x 150–200 and y 250–350, a 50-wide, 100-tall box.
                    for ((dx, dy) in listOf(-half to 0f, half to 0f, -half to noteHeight, half to noteHeight)) {
                        val px = dx * cosV + centerX - dy * sinV
                        val py = dy * cosV + (dx * sinV + topY)
                        minX = min(minX, px)
                        minY = min(minY, py)
                        maxX = max(maxX, px)
                        maxY = max(maxY, py)
                    }
                    // The box is shifted by the editor origin into surface coordinates and padded
                    // by 4 px on every side.
                    Rect(
                        (minX - originX).toInt() - 4,
                        (minY - originY).toInt() - 4,
                        (maxX - originX).toInt() + 4,
                        (maxY - originY).toInt() + 4
                    )
                }
            }
            session.setActive(true, surface, exclude)
            return
        }
        // The inactive path passes an empty surface and the still-empty exclusion list.
        session.setActive(false, Rect(), exclude)
    }

    /**
     * Marks the active tool button, refreshes the pen and marker color swatches and greys out undo
     * or redo when unavailable.
     */
    fun updateToolStates() {
        for ((key, button) in toolButtons) {
            button.isSelected = editor.tool == key
            val icon = button.drawable as ToolbarIcon
            icon.color = pal.textColor
            // Stift-Vorschau: zeigt die gewaehlte Strichfarbe
            icon.badgeColor = when (key) {
                ToolType.PEN -> prefs.penColor()
                // Marker colors are forced opaque for the swatch, so a translucent marker still
                // shows its full hue.
                ToolType.MARKER -> prefs.markerColor() or 0xFF000000.toInt()
                else -> null
            }
            button.invalidate()
        }
        // Guard so this can run before buildToolBar has created the undo and redo buttons.
        if (::undoBtn.isInitialized) {
            undoBtn.isEnabled = editor.canUndo
            undoBtn.alpha = if (editor.canUndo) 1f else 0.35f
            redoBtn.isEnabled = editor.canRedo
            redoBtn.alpha = if (editor.canRedo) 1f else 0.35f
        }
    }

    /* --- Auswahlleiste --- */

    fun addSelectionButton(icon: String, desc: String, action: () -> Unit) {
        val button = ui.createIconButton(icon, desc, ActionInvokeAdapter(action, 0))
        selBar.addView(button)
    }

    fun addSelectionLabel(text: String) {
        val label = ui.createLabel(text, 13f, pal.textMutedColor)
        label.setPadding(ui.dp(12), 0, ui.dp(6), 0)
        selBar.addView(label)
    }

    /**
     * Fills the bar for the current selection in priority order: a selected sticky note, then a
     * lasso selection, then the lasso tool with something on the clipboard. An empty bar hides
     * itself and its scroll wrapper.
     */
    fun updateSelectionBar() {
        // Returns if called before onCreate has created the bar.
        if (!::selBar.isInitialized) return
        selBar.removeAllViews()
        val selNote = editor.selectedNote
        if (selNote != null) {
            addSelectionLabel("Zettel")
            // The edit-text button is left out for handwritten notes.
            if (!selNote.handwritten)
                addSelectionButton("edit", "Beschreiben", NoteAction(this, selNote, 4))
            addSelectionButton("color", "Farbe", EditorController(this, 14))
            val handwritten = selNote.handwritten
            addSelectionButton(if (handwritten) "text" else "pen",
                if (handwritten) "Zu Text-Zettel" else "Zu Handschrift-Zettel", EditorController(this, 15))
            addSelectionButton("straight", "Gerade ausrichten", EditorController(this, 16))
            addSelectionButton("copy", "Duplizieren", EditorController(this, 17))
            addSelectionButton("trash", "L\u00f6schen", EditorController(this, 18))
            addSelectionButton("check", "Fertig", EditorController(this, 19))
        } else if (editor.lassoSel.isNotEmpty()) {
            addSelectionLabel("${editor.lassoSel.size} Striche")
            addSelectionButton("copy", "Kopieren", EditorController(this, 20))
            addSelectionButton("cut", "Ausschneiden", EditorController(this, 21))
            addSelectionButton("plus", "Duplizieren", EditorController(this, 22))
            addSelectionButton("color", "Farbe", EditorController(this, 10))
            addSelectionButton("trash", "L\u00f6schen", EditorController(this, 11))
            addSelectionButton("check", "Fertig", EditorController(this, 12))
        } else if (editor.tool == ToolType.LASSO && editor.hasClipboard) {
            addSelectionLabel("Lasso")
            addSelectionButton("paste", "Einf\u00fcgen", EditorController(this, 13))
        }
        // The scroll wrapper is hidden along with the bar, so no empty strip stays above the tool
        // bar.
        val visibility = if (selBar.childCount > 0) View.VISIBLE else View.GONE
        selBar.visibility = visibility
        (selBar.parent as? View)?.visibility = visibility
    }

    /**
     * One call for everything that depends on selection and tool: selection bar, tool states and
     * direct pen.
     */
    fun refreshBars() {
        updateSelectionBar()
        updateToolStates()
        updateInkPen()
    }

    /* --- Zettel-Bearbeitung --- */

    fun editNote(note: Note) {
        val edit = EditText(this)
        edit.setText(note.text)
        edit.minLines = 4
        edit.gravity = Gravity.TOP
        edit.inputType = android.text.InputType.TYPE_CLASS_TEXT or
            android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or
            android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val pad = FrameLayout(this)
        pad.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), 0)
        pad.addView(edit)
        val dialog = ui.createBuilder().setTitle("Notizzettel")
            .setView(pad)
            .setPositiveButton("Fertig", RenameClickListener(this, note, edit))
            .setNegativeButton("Abbrechen", null).create()
        // The keyboard opens with the dialog because the field gets focus right after showing.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        ui.showCentered(dialog)
        edit.requestFocus()
    }

    /* --- Seitensuche --- */

    fun showPageFinder(initialQuery: String) {
        val vault = vaultDir ?: return
        savePage()
        // Zuletzt geoeffnete Seiten, die noch existieren
        val recentPages = prefs.recent()
            .map { File(it) }
            .filter { it.isFile }
            .mapNotNull { mdFile ->
                NotebookFiles.listPages(mdFile.parentFile!!).firstOrNull { it.markdownFile == mdFile }
            }
        val finder = SearchDialog(ui, vault, recentPages, initialQuery,
            EditorController(this, 23), EditorController(this, 24))
        val dialog = finder.dialog
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.show()
        // On E-Ink the window animation is switched off after showing.
        if (ui.palette.highContrast) dialog.window?.setWindowAnimations(0)
        finder.searchBox.requestFocus()
    }

    /**
     * Finds the first line that is a heading whose text equals the target, ignoring case and
     * leading '#' and spaces, or a line that ends with "^target". A leading "^" on the target is
     * removed first, so "ideen" matches "## Ideen".
     */
    fun jumpToHeading(target: String) {
        val lines = editor.text.toString().split('\n')
        val wanted = target.removePrefix("^").trim().lowercase()
        val index = lines.indexOfFirst { line ->
            val heading = line.trimStart('#', ' ').trim().lowercase()
            line.startsWith("#") && heading == wanted || line.trimEnd().endsWith("^$wanted")
        }
        if (index >= 0) scrollToLine(index)
    }

    /**
     * Scrolls so the line sits 48 dp below the top, never above 0. It then puts the caret at the
     * start of that line by counting newlines.
     */
    fun scrollToLine(line: Int) {
        val top = editor.lineTop(line, editor.lineOffsets()) - ui.dp(48)
        scroll.scrollTo(0, top.roundToInt().coerceAtLeast(0))
        val text = editor.text
        var seen = 0
        var pos = 0
        while (seen < line && pos < text.length) {
            if (text[pos] == '\n') seen++
            pos++
        }
        editor.setSelection(pos.coerceAtMost(text.length))
    }

    /* --- Papierkorb --- */

    fun showTrash() {
        val vault = vaultDir ?: return
        savePage()
        val d = ui
        val reloadTrash = MainActions(this, 6)
        val trashEntries = NoteUtils.listTrash(vault)
        if (trashEntries.isEmpty()) {
            val empty = d.createBuilder().setTitle("Papierkorb")
                .setMessage("Der Papierkorb ist leer.")
                .setPositiveButton("OK", null).create()
            d.showCentered(empty)
            return
        }
        val labels = trashEntries.map { e ->
            val kind = when (e.info.kind.ordinal) {
                0 -> "Buch"
                1 -> "Kapitel"
                2 -> "Seite"
                else -> throw NoWhenBranchMatchedException()
            }
            // deletedAt is compared in seconds. A future value counts as 0. For example, 7200
            // gives "vor 2 Std.", 100000 gives "gestern" and 259200 gives "vor 3 Tagen".
            val ago = (System.currentTimeMillis() / 1000 - e.info.deletedAt).coerceAtLeast(0L)
            val whenTxt = when {
                ago < 60 -> "gerade eben"
                ago < 3600 -> "vor ${ago / 60} Min."
                ago < 86400 -> "vor ${ago / 3600} Std."
                ago < 172800 -> "gestern"
                else -> "vor ${ago / 86400} Tagen"
            }
            "${e.info.name}\n$kind \u00b7 ${File(e.info.path).parent ?: ""} \u00b7 $whenTxt"
        }
        val dlg = d.createBuilder().setTitle("Papierkorb")
            .setAdapter(ArrayAdapter(d.activity, android.R.layout.simple_list_item_1, labels),
                RemoveFileListener(trashEntries, d, reloadTrash, vault))
            .setNeutralButton("Leeren", DialogClickListener(d, trashEntries, 3))
            .setNegativeButton("Schlie\u00dfen", null).create()
        d.showCentered(dlg)
    }

    /* --- Bibliothek --- */

    fun toggleLibrary() {
        if (isWideScreen()) {
            libraryHidden = !libraryHidden
            updateLayout()
            return
        }
        val wasOpen = libraryOpenFlag
        libraryOpenFlag = !wasOpen
        if (!wasOpen) {
            (ui.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(editor.windowToken, 0)
            library.navigateToPage(currentPage)
        }
        library.visibility = if (libraryOpenFlag) View.VISIBLE else View.GONE
        updateInkPen()
    }

    /* --- Leiste --- */

    fun addToolButton(tool: ToolType, icon: String, desc: String) {
        val button = ui.createIconButton(icon, desc, ToolSelectionHandler(this, tool, 0))
        button.setOnLongClickListener(LongClickListener(this, tool, 0))
        toolButtons[tool] = button
        toolBar.addView(button)
    }

    /**
     * Clears the bar and the button map before adding, so repeated calls from applyPalette never
     * leave stale or duplicate buttons.
     */
    fun buildToolBar() {
        toolBar.removeAllViews()
        toolButtons.clear()
        addToolButton(ToolType.TEXT, "text", "Text")
        addToolButton(ToolType.PEN, "pen", "Stift (nochmal tippen: Farbe & Breite)")
        addToolButton(ToolType.MARKER, "marker", "Marker (nochmal tippen: Farbe)")
        addToolButton(ToolType.ERASER, "eraser", "Radierer (nochmal tippen: Art)")
        addToolButton(ToolType.LASSO, "lasso", "Lasso")
        rulerButton = ui.createIconButton("ruler",
            "Lineal (ein Finger verschiebt, zwei drehen)", EditorController(this, 3))
        // The ruler button is not a tool. Its background reflects whether the editor's ruler is
        // enabled.
        updateRulerButton(editor.ruler.active)
        toolBar.addView(rulerButton)
        toolBar.addView(newSeparator())
        undoBtn = ui.createIconButton("undo", "R\u00fcckg\u00e4ngig", EditorController(this, 4))
        redoBtn = ui.createIconButton("redo", "Wiederholen", EditorController(this, 5))
        toolBar.addView(undoBtn)
        toolBar.addView(redoBtn)
        toolBar.addView(newSeparator())
        toolBar.addView(ui.createIconButton("note", "Notizzettel", EditorController(this, 6)))
        toolBar.addView(ui.createIconButton("plus", "Einf\u00fcgen", EditorController(this, 7)))
        // E-Ink: Blaetterknoepfe
        if (pal.highContrast) {
            toolBar.addView(newSeparator())
            toolBar.addView(ui.createIconButton("pageup", "Zur\u00fcckbl\u00e4ttern", EditorController(this, 8)))
            toolBar.addView(ui.createIconButton("pagedown", "Weiterbl\u00e4ttern", EditorController(this, 9)))
        }
        updateToolStates()
    }

    /**
     * When active, the button gets a filled rounded background: light grey on E-Ink, otherwise the
     * palette's selection color.
     */
    fun updateRulerButton(active: Boolean) {
        val b = rulerButton ?: return
        val bg: Drawable = if (active) {
            GradientDrawable().apply {
                cornerRadius = ui.dp(8).toFloat()
                setColor(if (pal.highContrast) Color.rgb(216, 216, 216) else pal.selectionColor)
            }
        } else {
            ui.roundedBackground(8f)
        }
        b.background = bg
    }

    fun newSeparator(): View {
        val v = View(this)
        val lp = LinearLayout.LayoutParams(ui.dp(1), ui.dp(26))
        lp.marginStart = ui.dp(4); lp.marginEnd = ui.dp(4)
        v.layoutParams = lp
        v.setBackgroundColor(pal.borderColor)
        return v
    }

    /* --- Werkzeuge --- */

    fun setTool(tool: ToolType) {
        editor.tool = tool
        handler.post(ActionRunnable2(this, 4))
        if (tool != ToolType.TEXT) {
            (ui.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(editor.windowToken, 0)
        }
        updateToolStates()
        updateSelectionBar()
    }

    /**
     * Makes sure text input works: it switches to the text tool if needed and, when the editor
     * lacks focus, focuses it with the caret at the end.
     */
    fun focusEditor() {
        if (editor.tool != ToolType.TEXT) setTool(ToolType.TEXT)
        if (!editor.hasFocus()) {
            editor.requestFocus()
            editor.setSelection(editor.text.length)
        }
    }

    /**
     * chips and options share indexes. A chip lights up only when its value exactly equals
     * selected, so a stored width of 3.0 highlights none of the pen chips.
     */
    fun highlightChips(chips: List<TextView>, options: List<Pair<String, Float>>, selected: Float) {
        chips.forEachIndexed { i, chip ->
            val on = options[i].second == selected
            val bg = GradientDrawable()
            bg.cornerRadius = ui.dp(6).toFloat()
            bg.setColor(if (on && !pal.highContrast) pal.selectionColor else 0)
            bg.setStroke(ui.dp(if (on) 2 else 1),
                if (on) (if (pal.highContrast) Color.BLACK else pal.accentColor) else pal.borderColor)
            chip.background = bg
        }
    }

    /**
     * Builds equal-width chips, one per option. Each click listener receives the value along with
     * the chip list, options and activity, and the initial highlight comes from selected.
     */
    fun optionRow(options: List<Pair<String, Float>>, selected: Float, onPick: (Float) -> Unit): LinearLayout {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        val chips = ArrayList<TextView>()
        for ((label, value) in options) {
            val chip = ui.createLabel(label, 14f)
            chip.gravity = Gravity.CENTER
            chip.setPadding(ui.dp(6), 0, ui.dp(6), 0)
            chip.minHeight = ui.dp(40)
            chip.setOnClickListener(FloatValueClickListener(onPick, value, chips, options, this))
            chips.add(chip)
            val lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            lp.marginEnd = ui.dp(4)
            row.addView(chip, lp)
        }
        highlightChips(chips, options, selected)
        return row
    }

    /**
     * Five-column grid of round swatches. Both the swatch and the selection test use the color
     * with alpha forced opaque, so a translucent stored marker color still matches its grid entry.
     */
    fun colorGrid(colors: List<Int>, selected: Int, onPick: (Int) -> Any?): GridLayout {
        val grid = GridLayout(this)
        grid.columnCount = 5
        for (color in colors) {
            val swatch = View(this)
            val opaque = color or 0xFF000000.toInt()
            val bg = GradientDrawable()
            bg.shape = GradientDrawable.OVAL
            bg.setColor(opaque)
            bg.setStroke(ui.dp(if (opaque == (selected or 0xFF000000.toInt())) 4 else 1),
                if (pal.dark) Color.WHITE else Color.BLACK)
            swatch.background = bg
            val lp = GridLayout.LayoutParams()
            lp.width = ui.dp(42)
            lp.height = ui.dp(42)
            lp.setMargins(ui.dp(5), ui.dp(5), ui.dp(5), ui.dp(5))
            swatch.layoutParams = lp
            swatch.setOnClickListener(IntValueClickListener(onPick, color))
            grid.addView(swatch)
        }
        return grid
    }

    /**
     * Pen and marker get a dialog with a color grid and option rows. The eraser gets a single
     * choice list. Any other tool is simply selected.
     */
    fun showToolOptions(tool: ToolType) {
        when (tool) {
            ToolType.PEN -> {
                val content = LinearLayout(this)
                content.orientation = LinearLayout.VERTICAL
                content.setPadding(ui.dp(16), ui.dp(8), ui.dp(16), 0)
                val d = Ref.ObjectRef<Any?>()
                content.addView(ui.createLabel("Farbe", 14f, pal.textMutedColor))
                // Colors are loaded from the vault when one is open, otherwise the built-in
                // defaults are used.
                val colors = vaultDir?.let { NoteUtils.loadColors(it, 255, "stift") } ?: DialogHelper.COLOR_PALETTE
                content.addView(colorGrid(colors, prefs.penColor(), ColorPickCallback(this, tool, d, 0)))
                val widthLabel = ui.createLabel("Breite", 14f, pal.textMutedColor)
                widthLabel.setPadding(0, ui.dp(12), 0, 0)
                content.addView(widthLabel)
                content.addView(optionRow(
                    listOf("Fein" to 1.5f, "Mittel" to 2.5f, "Kr\u00e4ftig" to 4.0f, "Dick" to 6.5f),
                    prefs.penWidth(), MainActions(this, 3)))
                val kindLabel = ui.createLabel("Stiftart", 14f, pal.textMutedColor)
                kindLabel.setPadding(0, ui.dp(12), 0, 0)
                content.addView(kindLabel)
                content.addView(optionRow(
                    listOf("Kugelschreiber" to 0f, "F\u00fcller" to 2f, "Bleistift" to 3f),
                    prefs.sp.getInt("pen_kind", 0).toFloat(), MainActions(this, 4)))
                val dialog = ui.createBuilder().setTitle("Stift").setView(content)
                    .setPositiveButton("Fertig", DialogRefreshListener(this, tool, 0)).create()
                d.element = dialog
                ui.showCentered(dialog)
            }
            ToolType.MARKER -> {
                val content = LinearLayout(this)
                content.orientation = LinearLayout.VERTICAL
                content.setPadding(ui.dp(16), ui.dp(8), ui.dp(16), 0)
                val d = Ref.ObjectRef<Any?>()
                val colors = vaultDir?.let { NoteUtils.loadColors(it, 110, "marker") } ?: DialogHelper.MARKER_PALETTE
                content.addView(colorGrid(colors, prefs.markerColor(), ColorPickCallback(this, tool, d, 1)))
                val widthLabel = ui.createLabel("Breite", 14f, pal.textMutedColor)
                widthLabel.setPadding(0, ui.dp(12), 0, 0)
                content.addView(widthLabel)
                content.addView(optionRow(
                    listOf("Schmal" to 10f, "Mittel" to 16f, "Breit" to 24f),
                    prefs.markerWidth(), MainActions(this, 5)))
                val dialog = ui.createBuilder().setTitle("Marker").setView(content)
                    .setPositiveButton("Fertig", DialogRefreshListener(this, tool, 1)).create()
                d.element = dialog
                ui.showCentered(dialog)
            }
            ToolType.ERASER -> {
                val options = listOf("Ganze Striche", "Pr\u00e4zise \u2013 klein",
                    "Pr\u00e4zise \u2013 mittel", "Pr\u00e4zise \u2013 gro\u00df")
                // Whole-stroke erase is entry 0. In point mode the stored size picks the entry:
                // below 6 gives 1, below 12 gives 2, otherwise 3. The default size 8 gives 2.
                var checked = 0
                if (prefs.sp.getBoolean("eraser_point", false)) {
                    checked = if (prefs.sp.getFloat("eraser_size", 8f) < 6f) 1
                        else if (prefs.sp.getFloat("eraser_size", 8f) < 12f) 2 else 3
                }
                ui.showChoiceDialog(options, "Radierer", checked, ToolSelectionHandler(this, tool, 1))
            }
            else -> setTool(tool)
        }
    }

    /**
     * Clamps the zoom to 0.4–3.5, stores it and relayouts. It then posts a scroll correction using
     * the old offsets, the focus point and the ratio of new to old zoom.
     */
    fun setZoom(zoom: Float, focusX: Float?, focusY: Float?) {
        val newZoom = zoom.coerceIn(0.4f, 3.5f)
        val oldZoom = prefs.zoom()
        prefs.sp.edit().putFloat("zoom", newZoom).apply()
        val scrollY = scroll.scrollY
        val scrollX = scroll.hscroll.scrollX
        // Keyboard zoom passes no focus, so it uses the horizontal center and the top edge.
        val fx = focusX ?: (pageHost.width / 2f)
        val fy = focusY ?: 0f
        editor.applyStyle(pal, newZoom, editor.paperBg)
        updateEditorLayout()
        // Ratio against the stored zoom. At the 3.5 limit another Ctrl+ gives factor 1 and the
        // scroll stays put.
        val factor = newZoom / oldZoom
        scroll.post(ScrollRunnable2(this, scrollY, fy, factor, scrollX, fx))
    }

    /** Seitenraender und Spaltenbreite aus der Blattbreite, dem Zoom und allen Strichen/Zetteln. */
    fun updateEditorLayout() {
        // Returns until the host has a size; the layout listener calls again later.
        if (pageHost.width <= 0) return
        val width = pageHost.width
        val height = pageHost.height
        editor.viewportHeight = height
        editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, editor.scale * 16f)
        val density = editor.density
        val pageWidth = width.toFloat()
        val margin = max(12f * density, min(editor.scale * 40f, 0.045f * pageWidth))
        val column = min(editor.scale * 820f, pageWidth - 2 * margin).coerceAtLeast(density * 120f)
        // Both bounds start at 0, so content can only widen the page beyond the column, never
        // narrow it.
        var minX = 0f
        var maxX = 0f
        for (stroke in editor.strokes) {
            minX = min(minX, stroke.bounds.left)
            maxX = max(maxX, stroke.bounds.right)
        }
        for (note in editor.notes) {
            minX = min(minX, note.x)
            maxX = max(maxX, note.x + note.width)
        }
        val scale = editor.scale
        val pad = 24f * scale
        val leftNeeded = max(margin, -minX * scale + pad)
        val centered = (pageWidth - column) / 2f
        val left = max(centered, leftNeeded)
        // Content width is at least the host width and grows to fit the column, or the rightmost
        // content plus padding, together with both margins.
        val contentWidth = max(width, (max(column, maxX * editor.scale + pad) + left + margin).roundToInt())
        val changed = contentWidth != editor.contentWidth ||
            abs(column - editor.columnWidth) > 0.5f || abs(left - editor.marginLeft) > 0.5f
        var shift = 0
        val oldLeft = editor.marginLeft
        // When only the left margin moved and the column is unchanged, the horizontal scroll is
        // shifted by the same amount so the visible content stays in place.
        if (oldLeft > 0f && column == editor.columnWidth) shift = (left - oldLeft).roundToInt()
        editor.marginLeft = left
        editor.columnWidth = column
        editor.contentWidth = contentWidth
        if (shift != 0) {
            val host = editor.host
            if (!host.pageOpened) host.scroll.hscroll.post(ScrollRunnable(host, shift, 1))
        }
        editor.centerOffset = max(0f, left - centered).roundToInt()
        val top = (editor.scale * 28f).roundToInt()
        val right = (contentWidth - left - column).roundToInt()
        // Padding is set only when it differs, because setPadding requests a new layout.
        if (editor.paddingLeft != left.roundToInt() || editor.paddingRight != right || editor.paddingTop != top) {
            editor.setPadding(left.roundToInt(), top, right, editor.paddingBottom)
        }
        // Full relayout only when width, column or margin changed by more than half a pixel. The
        // editor is refreshed every time.
        if (changed) {
            editor.requestLayout()
            editor.relayout(true)
        }
        editor.refresh()
        handler.post(ActionRunnable2(this, 5))
        if (pageOpened) scroll.hscroll.post(ActionRunnable2(this, 6))
    }

    /**
     * Visible part of the page in content coordinates, from both scroll offsets and the host size.
     */
    fun visibleRect(): Rect {
        val left = scroll.hscroll.scrollX
        val top = scroll.scrollY
        val right = pageHost.width + scroll.hscroll.scrollX
        val bottom = pageHost.height + scroll.scrollY
        return Rect(left, top, right, bottom)
    }

    /* --- Ablage --- */

    fun appVault(): File = File(getExternalFilesDir(null) ?: filesDir, "IxleVel")

    @Throws(IOException::class)
    fun readAsset(name: String): ByteArray =
        assets.open("welcome/$name").use { it.readBytes() }

    /** Willkommensseite samt Zetteln und Bild aus den Assets; null, wenn ein Asset fehlt. */
    fun welcomeContent(): WelcomeContent? {
        return try {
            val text = String(readAsset("Willkommen.md"), Charsets.UTF_8)
            val ink = readAsset("Willkommen.ink")
            val notes = listOf("zettel-willkommen-termin", "zettel-willkommen-einkauf").map { name ->
                name to String(readAsset("$name.md"), Charsets.UTF_8)
            }
            val bannerImage = readAsset("ixlevel-banner.png")
            val content = WelcomeContent()
            content.markdown = text
            content.ink = ink
            content.zettel = notes
            content.banner = bannerImage
            content
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Attaches the main layout if the permission screen had replaced it, prepares the vault,
     * starts BackgroundTask on a new thread and reopens the last page. If no last page is usable,
     * it opens the first page or the empty state.
     */
    fun openVault(dir: File) {
        if (shell.parent == null) setContentView(shell)
        try {
            NotebookFiles.ensureVault(dir, welcomeContent())
        } catch (e: Exception) {
            showToast("Ablage nicht beschreibbar: " + e.message)
        }
        vaultDir = dir
        vaultReady = true
        Thread(TaskRunnable(this, dir)).start()
        val last = prefs.sp.getString("last_page", null)
        var lastFile: File? = null
        if (last != null) {
            val candidate = File(last)
            // The last page is reused only if it still exists and its path starts with the vault
            // path.
            if (candidate.isFile && candidate.absolutePath.startsWith(dir.absolutePath)) lastFile = candidate
        }
        val page = if (lastFile != null) {
            NotebookFiles.listPages(lastFile.parentFile!!).firstOrNull { it.markdownFile == lastFile }
                ?: findFirstPage(dir)
        } else {
            findFirstPage(dir)
        }
        if (page != null) openPage(page) else showNoPage()
        library.navigateToPage(page)
        library.reload()
        updateLayout()
        // Tablets ohne gespeicherten Zoom bekommen einen Startzoom
        if (!prefs.sp.contains("zoom") && resources.configuration.smallestScreenWidthDp >= 600) {
            pageHost.post(ActionRunnable2(this, 3))
        }
    }

    /**
     * On first run this shows a non-cancelable dialog offering the default folder or a picker.
     * Later calls open FolderPicker at the current vault.
     */
    fun chooseVault(firstRun: Boolean) {
        val defaultDir = File(Environment.getExternalStorageDirectory(), "IxleVel")
        if (firstRun) {
            setContentView(shell)
            val dialog = ui.createBuilder().setTitle("Ablage-Ordner")
                .setMessage("Wo liegen deine Notizb\u00fccher?\n\nStandard: " + defaultDir.absolutePath +
                    "\n\nNutzt du Syncthing, w\u00e4hle den Ordner, den Syncthing mit deinem Rechner abgleicht.")
                .setCancelable(false)
                .setPositiveButton("Standard verwenden", DialogClickListener(this, defaultDir, 1))
                .setNeutralButton("Ordner w\u00e4hlen\u2026", SettingsClickListener(this, 0)).create()
            ui.showCentered(dialog)
        } else {
            FileUtils2.showFolderPicker(ui, vaultDir, EditorController(this, 25))
        }
    }

    /**
     * Decides what to show at start and on resume before the vault is ready. The permission screen
     * appears unless the saved vault lies under the app's own storage. After that comes the
     * first-run chooser (once) when no vault is saved, and otherwise openVault.
     */
    fun checkStoragePermission() {
        if (vaultChooserShown) return
        val saved = prefs.sp.getString("vault", null)
        // Paths under the parent of appVault() need no storage permission, so a vault chosen "in
        // the app folder" skips the check.
        val inAppDir = saved != null && saved.startsWith(appVault().parentFile!!.absolutePath)
        if (!inAppDir) {
            // API 30 and later require all-files access; older versions check the write-storage
            // permission.
            val missing = if (Build.VERSION.SDK_INT >= 30) !Environment.isExternalStorageManager()
                else checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            if (missing) {
                val content = LinearLayout(this)
                content.orientation = LinearLayout.VERTICAL
                content.setPadding(ui.dp(24), ui.dp(32), ui.dp(24), ui.dp(24))
                content.setBackgroundColor(pal.bgColor)
                content.addView(ui.createLabel("IxleVel", 26f, bold = true))
                val info = ui.createLabel(
                    "IxleVel speichert alles als ganz normale Dateien in einem Ordner \u2013 genau wie am Desktop. So kann Syncthing (oder ein anderes Sync-Programm) die Ablage abgleichen.\n\nDaf\u00fcr braucht die App Zugriff auf alle Dateien. Es wird nichts hochgeladen; IxleVel hat keine Internet-Berechtigung.",
                    16f)
                info.setPadding(0, ui.dp(16), 0, ui.dp(24))
                content.addView(info)
                content.addView(ui.createRowButton("Zugriff erlauben", EditorController(this, 1)))
                content.addView(ui.createRowButton("Ohne Zugriff: Ablage im App-Ordner", EditorController(this, 2)))
                val scroller = ScrollView(this)
                scroller.addView(content)
                scroller.setBackgroundColor(pal.bgColor)
                scroller.setOnApplyWindowInsetsListener(SystemInsetsPaddingListener())
                scroller.requestApplyInsets()
                // The permission screen replaces the content view. openVault or chooseVault puts
                // the main shell back later.
                setContentView(scroller)
                return
            }
        }
        if (saved == null) {
            vaultChooserShown = true
            chooseVault(true)
            return
        }
        openVault(File(saved))
    }

    /* --- Externe Aenderungen --- */

    fun reloadIfChanged() {
        val page = currentPage ?: return
        val md = page.markdownFile
        if (!md.exists()) {
            // Only the text is rewritten here. Ink and notes are left to the next save.
            if (editor.dirty) {
                try {
                    NotebookFiles.writeAtomic(md, editor.text.toString().toByteArray(Charsets.UTF_8))
                    showToast("Seite wurde extern entfernt \u2013 lokale \u00c4nderungen wiederhergestellt")
                } catch (e: Throwable) {
                    showToast("Speichern fehlgeschlagen: " + e.message)
                }
            } else {
                currentPage = null
                val fallback = vaultDir?.let { findFirstPage(it) }
                if (fallback != null) openPage(fallback) else showNoPage()
            }
            return
        }
        val stamp = fingerprint(page)
        if (stamp == pageFingerprint) return
        // The fingerprint is stored before reading, so a touched file with identical content is
        // not read again on the next resume.
        pageFingerprint = stamp
        val text = runCatching { md.readBytes() }.getOrDefault(ByteArray(0))
        val ink = runCatching { page.inkFile.readBytes() }.getOrDefault(ByteArray(0))
        val notes = NotebookFiles.readNotes(md)
        if (text.contentEquals(pageSnapshot.first) && ink.contentEquals(pageSnapshot.second) &&
            notes == pageSnapshot.third) return
        // The page entry is re-listed so its conflicts list matches the folder, and the banner
        // follows.
        currentPage = NotebookFiles.listPages(page.chapter()).firstOrNull { it.markdownFile == md } ?: page
        updateConflictBanner()
        // Image caches are cleared so images changed on disk are decoded again.
        SharedResources.imageCache.evictAll()
        SharedResources.imageSizes.clear()
        // With unsaved edits, local wins. The disk text and ink are kept as
        // "<title>.sync-conflict-<time>-ixlevel" files in the chapter, and the local state is
        // then saved over the originals.
        if (editor.dirty) {
            // Lokale Aenderungen gewinnen; die fremde Fassung wird als Konfliktkopie abgelegt
            val time = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date())
            val conflictBase = page.title + ".sync-conflict-" + time + "-ixlevel"
            try {
                NotebookFiles.writeAtomic(File(page.chapter(), "$conflictBase.md"), text)
            } catch (e: Throwable) {
                showToast("Konfliktkopie konnte nicht gespeichert werden: " + e.message)
                return
            }
            if (ink.isNotEmpty()) {
                try {
                    NotebookFiles.writeAtomic(File(page.chapter(), "$conflictBase.ink"), ink)
                } catch (e: Throwable) {
                    showToast("Konfliktkopie konnte nicht gespeichert werden: " + e.message)
                    return
                }
            }
            val localNotes = editor.notesMap()
            val baseNotes = pageSnapshot.third
            val notesDir = NotebookFiles.notesDir(md)
            // A note gets its own conflict copy only when both sides changed it from the base and
            // they differ. For example, base "A", remote "B", local "C" writes "B" into a conflict
            // file, while local "A" writes none.
            for ((key, value) in notes) {
                val remoteUnchanged = baseNotes[key] == value
                val local = localNotes[key]
                val localChanged = local != null && local != value && baseNotes[key] != localNotes[key]
                if (!remoteUnchanged && localChanged) {
                    try {
                        NotebookFiles.writeAtomic(
                            File(notesDir, "$key.sync-conflict-$time-ixlevel.md"),
                            value.toByteArray(Charsets.UTF_8))
                    } catch (ignored: Throwable) {}
                }
            }
            // The snapshot becomes the disk version so savePage's diff writes every local part
            // that differs from it.
            pageSnapshot = Triple(text, ink, notes)
            savePage()
            currentPage = NotebookFiles.listPages(page.chapter()).firstOrNull { it.markdownFile == md } ?: page
            updateConflictBanner()
            return
        }
        // Without local edits the disk version is loaded while keeping the scroll position and the
        // caret, which is clamped to the new text length.
        val scrollY = scroll.scrollY
        val selection = editor.selectionStart
        editor.load(String(text, Charsets.UTF_8), ink, notes,
            NotebookFiles.getBackground(md) ?: prefs.paperBg())
        pageSnapshot = Triple(text, ink, notes)
        editor.setSelection(selection.coerceIn(0, editor.text.length))
        scroll.post(ScrollRunnable(this, scrollY, 0))
        updateTitle()
    }

    /**
     * Writes the dirty page in three independent parts: text, ink and notes. Each part is written
     * only when it differs from the snapshot, and a failed part shows a toast without stopping the
     * others.
     */
    fun savePage() {
        handler.removeCallbacks(saveTask)
        val page = currentPage ?: return
        val md = page.markdownFile
        if (!editor.dirty) return
        val text = editor.text.toString().toByteArray(Charsets.UTF_8)
        val strokes = editor.strokes
        val ink = if (strokes.isEmpty()) ByteArray(0) else NoteUtils.encodeStrokes(strokes)
        val notes = editor.notesMap()
        val (oldText, oldInk, oldNotes) = pageSnapshot
        var ok: Boolean
        try {
            // The text is also written when the file is missing, even if unchanged.
            if (!text.contentEquals(oldText) || !md.exists()) {
                NotebookFiles.writeAtomic(md, text)
            }
            ok = true
        } catch (e: Exception) {
            showToast("Speichern fehlgeschlagen: " + e.message)
            ok = false
        }
        try {
            if (!ink.contentEquals(oldInk)) {
                // Empty ink deletes the ink file instead of writing an empty one.
                if (ink.isEmpty()) page.inkFile.delete()
                else NotebookFiles.writeAtomic(page.inkFile, ink)
            }
        } catch (e: Exception) {
            showToast("Handschrift speichern fehlgeschlagen: " + e.message)
            ok = false
        }
        try {
            // The old note map is passed so writeNotes can compare against it.
            if (notes != oldNotes) NotebookFiles.writeNotes(md, notes, oldNotes)
        } catch (e: Exception) {
            showToast("Notizzettel speichern fehlgeschlagen: " + e.message)
            ok = false
        }
        // Only a fully successful save advances the snapshot and fingerprint and clears dirty.
        // After any failure the page stays dirty and the next save tries again. Refreshing the
        // fingerprint here keeps reloadIfChanged from treating these writes as outside changes.
        if (ok) {
            pageSnapshot = Triple(text, ink, notes)
            pageFingerprint = fingerprint(page)
            editor.dirty = false
            updateTitle()
        }
    }

    /* --- Dialoge --- */

    fun showSettings() {
        val einkLabel = "E-Ink-Modus: " + (if (prefs.eink()) "an" else "aus")
        val themeLabel = "Erscheinungsbild: " + mapOf(
            "system" to "wie System",
            "light" to "hell",
            "dark" to "dunkel"
        )[prefs.theme()]
        val fingerLabel = "Mit dem Finger schreiben: " +
            (if (prefs.sp.getBoolean("finger_draws", false)) "an" else "aus")
        val penTextLabel = "Stift schreibt auch im Text-Werkzeug: " +
            (if (prefs.sp.getBoolean("pen_always_draws", true)) "an" else "aus")
        val shapesLabel = "Formerkennung (Stift am Ende kurz halten): " +
            (if (prefs.sp.getBoolean("shapes", true)) "an" else "aus")
        val buttonLabel = "Stiftknopf: " + mapOf("eraser" to "Radierer", "lasso" to "Lasso",
            "marker" to "Marker", "none" to "keine Funktion")[prefs.penButton()]
        val pageVolumeLabel = "Lautst\u00e4rketasten bl\u00e4ttern: " +
            (if (prefs.sp.getBoolean("volume_keys", prefs.eink())) "an" else "aus")
        val lineWidthLabel = "Zeilenma\u00df: " + (if (prefs.lineMetric() == "adwaita") "Schmal" else "Weit")
        val vaultLabel = "Ablage-Ordner: " + (vaultDir?.absolutePath ?: "\u2013")
        val items = listOf(einkLabel, themeLabel, fingerLabel, penTextLabel, shapesLabel,
            buttonLabel, pageVolumeLabel, lineWidthLabel, vaultLabel) +
            (if (DeviceSupport.supported)
                listOf("Boox-Schnellschreiben: " + (if (prefs.sp.getBoolean("onyx_pen", false)) "an" else "aus"))
            else emptyList())
        val settingsDialog = ui.createBuilder().setTitle("Einstellungen")
            .setItems(items.toTypedArray(), SettingsClickListener(this, 1))
            .setPositiveButton("Schlie\u00dfen", null)
            .create()
        ui.showCentered(settingsDialog)
    }

    /**
     * Asks for a new title prefilled with the current one; PageActionCallback code 1 receives the
     * answer.
     */
    fun renamePage() {
        val page = currentPage ?: return
        ui.showInputDialog("Seite umbenennen", page.title, "Umbenennen", PageActionCallback(this, page, 1))
    }

    /**
     * Index −1 shows the two choices with none preselected; PageActionCallback code 0 receives the
     * pick.
     */
    fun showSyncConflict() {
        val page = currentPage ?: return
        ui.showChoiceDialog(listOf("Als eigene Seite behalten", "Andere Version verwerfen"),
            "Sync-Konflikt", -1, PageActionCallback(this, page, 0))
    }

    /**
     * Saves first, then rebuilds the palette and theme at run time. E-Ink turns window animations
     * off and other modes restore the default; then all colors and the editor layout are
     * refreshed.
     */
    fun applyTheme() {
        savePage()
        val dark = prefs.isDark(this)
        val einkManual = prefs.eink()
        pal = ThemePalette(dark, einkManual)
        setTheme(if (dark) android.R.style.Theme_Material_NoActionBar
                 else android.R.style.Theme_Material_Light_NoActionBar)
        window.setWindowAnimations(if (pal.highContrast) 0 else android.R.style.Animation_Activity)
        applyPalette()
        updateEditorLayout()
    }

    /**
     * Chooses between two download addresses depending on whether the installed version name
     * contains "boox". An unreadable version name counts as empty.
     */
    fun downloadUrl(): String {
        val v = try { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }
                catch (e: Exception) { "" }
        return if (v.contains("boox"))
            "https://apps.example/flatpak/android/IxleVel-boox.apk"
        else
            "https://apps.example/flatpak/android/IxleVel.apk"
    }

    /**
     * Opens the address in any viewer. Without one, a toast shows the address instead.
     */
    fun openDownload() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl())))
        } catch (e: Exception) {
            showToast("Kein Browser gefunden: " + downloadUrl())
        }
    }

    /* --- Boox-Stift --- */

    fun updateOnyxPen() {
        if (prefs.sp.getBoolean("onyx_pen", false) && DeviceSupport.supported) {
            if (inkSession == null) {
                var session: OnyxPenBridge? = null
                try {
                    if (!DeviceSupport.forceOnyx && Build.VERSION.SDK_INT >= 28) {
                        HiddenApiBypass.addHiddenApiExemptions("")
                        DeviceSupport.forceOnyx = true
                    }
                    session = OnyxPenBridge(live, strokeSink)
                } catch (e: Throwable) {
                    Log.w("IxleVel", "Onyx-Schnellzeichnen nicht verf\u00fcgbar", e)
                }
                inkSession = session
            }
        } else {
            inkSession?.let {
                try { if (it.rawDrawingOpened) it.touchHelper.closeRawDrawing() }
                catch (ignored: Throwable) {}
                it.rawDrawingOpened = false
                it.rawDrawingEnabled = false
            }
            inkSession = null
        }
        updateInkPen()
    }

    /** Stift kurz pausieren; nach 350 ms ohne weitere Anfrage wieder aktiv. */
    fun pauseInk() {
        val session = inkSession ?: return
        if (!inputPaused) {
            inputPaused = true
            session.setActive(false, Rect(), emptyList())
        }
        handler.removeCallbacks(inkIdleTask)
        handler.postDelayed(inkIdleTask, 350L)
    }

    /* --- Dateien einfuegen --- */

    fun pickFile(requestCode: Int, mime: String) {
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType(mime)
            .addCategory(Intent.CATEGORY_OPENABLE)
        try { startActivityForResult(Intent.createChooser(pick, "Ausw\u00e4hlen"), requestCode) }
        catch (e: Exception) { showToast("Keine Dateiauswahl verf\u00fcgbar") }
    }

    /**
     * Copies the picked file into the book via NotebookFiles.addAsset and inserts a Markdown image
     * or link on its own line at the caret. Any failure ends in a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data ?: return
        if (resultCode != RESULT_OK) return
        val page = currentPage ?: return
        try {
            // Used when the provider reports no display name.
            var name = "datei"
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0)?.let { name = it }
                }
            val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            val (file, rel) = NotebookFiles.addAsset(page.book(), name, bytes)
            // Request code 11 or an image file name gives image markup; anything else gives a link
            // with a paperclip.
            val snippet = if (requestCode == 11 || MarkdownParser.isImage(file.name)) {
                "![${file.name}]($rel)"
            } else {
                "[\uD83D\uDCCE ${file.name}]($rel)"
            }
            focusEditor()
            val text = editor.text
            val cursor = editor.selectionStart
            val pos = if (cursor >= 0) cursor else 0
            // A newline is added before the snippet unless the caret is at the start of a line.
            // For text "abc" with the caret at 3 the inserted text is "\n" + snippet + "\n".
            val prefix = if (pos > 0 && text[pos - 1] != '\n') "\n" else ""
            editor.insertText("$prefix$snippet\n")
        } catch (e: Exception) {
            showToast("Einf\u00fcgen fehlgeschlagen: " + e.message)
        }
    }

    /* --- Lifecycle --- */

    /** System-Ruecktaste: Auswahl aufheben, sonst Bibliothek. Nie die App beenden. */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Saves first, then undoes the most specific state: note selection, then lasso, then the
        // library. super is never called, so the activity is never finished here.
        savePage()
        if (editor.selectedNote != null) {
            editor.selectedNote = null
            editor.host.refreshBars()
            editor.invalidate()
        } else if (editor.lassoSel.isNotEmpty()) {
            editor.clearLasso()
        } else if (isWideScreen()) {
            // On wide screens a hidden library is shown again; a visible one goes up one level.
            if (libraryHidden) toggleLibrary() else library.goUp()
        } else if (libraryOpenFlag) {
            library.goUp()
        } else if (vaultReady) {
            toggleLibrary()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Window focus is one of the pen conditions, so a dialog taking focus switches the direct
        // pen off.
        updateInkPen()
    }

    override fun onResume() {
        super.onResume()
        // Before the vault is ready, resuming retries the permission path, for example after
        // returning from the settings screen. Afterwards it checks for outside edits and reloads
        // the library.
        if (!vaultReady) checkStoragePermission() else {
            reloadIfChanged()   // extern geaendert?
            library.reload()
        }
        handler.removeCallbacks(syncTask)
        // Any pending sync task is replaced, so only one is scheduled at a time.
        handler.postDelayed(syncTask, 2500L)
        updateOnyxPen()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(syncTask)
        // The direct pen is switched off before leaving, and the page is saved.
        inkSession?.setActive(false, Rect(), emptyList())
        savePage()
    }

    override fun onDestroy() {
        // Closes raw drawing if it was opened and resets the session flags before dropping it.
        inkSession?.let {
            try { if (it.rawDrawingOpened) it.touchHelper.closeRawDrawing() }
            catch (ignored: Throwable) {}
            it.rawDrawingOpened = false
            it.rawDrawingEnabled = false
        }
        inkSession = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The storage check is re-run only if access is now granted, by the same test
        // checkStoragePermission uses.
        val granted = if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager()
                      else checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (granted) checkStoragePermission()
    }

    /**
     * Returning false means no options menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean = false

    /* --- Hilfsfunktionen --- */

    fun showToast(msg: String) {
        ui.toast(msg)
    }

    companion object {
        @JvmField
        val REQUEST_NONE = 0

        /** Aenderungsstempel aus Groesse und Zeit von Text, Handschrift und Zetteln. */
        @JvmStatic
        fun fingerprint(page: PageEntry): String {
            val sb = StringBuilder()
            sb.append(page.markdownFile.lastModified())
            sb.append(':')
            val md = page.markdownFile
            sb.append(md.length())
            sb.append('|')
            sb.append(page.inkFile.lastModified())
            sb.append(':')
            sb.append(page.inkFile.length())
            sb.append('|')
            val files = NotebookFiles.notesDir(md).listFiles()
            // listFiles returns null when the notes folder does not exist, which leaves the notes
            // part empty.
            if (files != null) {
                for (file in files.sortedWith(SortComparator(1))) {
                    sb.append(file.name)
                    sb.append(file.lastModified())
                    sb.append(':')
                    sb.append(file.length())
                    sb.append(',')
                }
            }
            return sb.toString()
        }

        @JvmStatic
        fun findFirstPage(vault: File): PageEntry? {
            for (book in NotebookFiles.listBooks(vault)) {
                for (chapter in NotebookFiles.listChapters(book.dir)) {
                    val page = NotebookFiles.listPages(chapter.dir).firstOrNull()
                    if (page != null) return page
                }
            }
            return null
        }
    }
}
