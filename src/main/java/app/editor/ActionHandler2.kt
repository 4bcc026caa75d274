/*
 * Runs the file browser's actions, chosen by kind: going up, starting creation of a book, chapter
 * or page for the current browse level, opening the page finder or trash, and creating a chapter
 * from entered text.
 */
package app.editor

/** Button and prompt actions of [FileBrowserView]; [kind] selects which one runs. */
class ActionHandler2(val owner: FileBrowserView, val kind: Int) : (Any) -> Unit, () -> Unit {
  // Creates a new page in the open chapter.
  override fun invoke() {
    // The current page's title is passed along only when that page lies in the browsed chapter;
    // otherwise null is passed.
    val b = owner; val chapter = b.activity.currentPage?.takeIf { it.directory == b.chapter }; val p = app.notes.NotebookFiles.createPage(b.chapter!!, "Unbenannte Seite", chapter?.title); b.activity.openPage(p)
  }
  override fun invoke(t: Any) {
    when (kind) {
      0 -> { owner.goUp() }
      1 -> { val b = owner; val dir = b.activity.vaultDir ?: b.activity.appVault(); when (b.level) {
          BrowseLevel.BOOKS -> b.ui.showInputDialog("Neues Buch", "Neues Buch", "Anlegen", CreateCallback(b, dir, 1))
          // The dialog's callback is kind 4, which reaches the final branch, creates a chapter
          // named by the entered text, shows a toast on failure and reloads either way.
          BrowseLevel.CHAPTERS -> b.ui.showInputDialog("Neues Kapitel", "Neues Kapitel", "Anlegen", ActionHandler2(b, 4))
          BrowseLevel.PAGES -> b.runAction("Anlegen", ActionHandler2(b, 5))
        } }
      2 -> { owner.activity.showPageFinder("") }
      3 -> { owner.activity.showTrash() }
      else -> { val b = owner; val name = t as String; try { app.notes.NotebookFiles.createChapter(b.book!!, name) } catch (e: Exception) { b.activity.showToast("Anlegen fehlgeschlagen: ${e.message}") }; b.reload() }
    }
  }
}
