/*
 * Moves a page into the chosen target notebook. Its markdown, ink file and zettel directory go
 * there, along with referenced assets when the notebooks have different parents. The page's order,
 * level and background entries are then moved from the source metadata to the target's. The title
 * is made unique in the target, and the same title is used for the new file name and the metadata
 * keys. If source and target are the same directory, nothing moves. When notify is set, the
 * owner's activity gets the original file and the resulting entry.
 */
package app.editor

import app.notes.MarkdownParser
import app.notes.NotebookFiles
import app.notes.PageEntry
import app.text.TextFormat
import java.io.File

/**
 * ページを別ノートブックへ移動する。
 */
internal class PageMover(
  private val page: PageEntry,
  private val targets: ArrayList<Pair<String, File>>,
  private val index: Int,
  private val notify: Boolean,
  private val owner: FileBrowserView,
) : () -> Unit {
  override fun invoke() {
    val target = targets[index].second
    var newPage = page
    val from = newPage.directory
    if (from.absolutePath != target.absolutePath) {
      val oldTitle = newPage.title
      val newTitle = NotebookFiles.uniqueName(target, oldTitle, "md")
      val toFile = File(target, TextFormat.toFileName(newTitle, ""))
      val fromParent = from.parentFile
      val toParent = target.parentFile
      // 親ディレクトリが異なるときだけ、参照されている assets を移動先へコピーする。
      if (fromParent != null && toParent != null && fromParent.absolutePath != toParent.absolutePath) {
        val oldMd = try {
          newPage.markdownFile.readText()
        } catch (e: Throwable) {
          ""
        }
        // 本文と読み込んだページ内容の両方から assets 参照を探す。
        val bodyForAssets = oldMd + NotebookFiles.readNotes(newPage.markdownFile).entries.joinToString("") { it.value }
        val fromAssets = File(fromParent, "assets")
        val toAssets = File(toParent, "assets")
        val copyNames = ArrayList<String>()
        // ../assets/ 参照は実ファイル名に戻してから集める。
        for (rest in bodyForAssets.split("../assets/").drop(1)) {
          // A reference ends at the first ')', space, quote or newline, or at the end of the text.
          var end = rest.indexOfAny(charArrayOf(')', ' ', '"', '\n'))
          if (end < 0) end = rest.length
          val ref = MarkdownParser.urlDecode(rest.substring(0, end).trim())
          // Names that leave the assets folder through '..', and repeats, are skipped.
          if (ref.isNotEmpty() && !ref.startsWith("..") && ref !in copyNames) copyNames.add(ref)
        }
        // ![[...]] 形式の埋め込み参照も集める。
        for (rest in bodyForAssets.split("![[").drop(1)) {
          val end = rest.indexOf("]]")
          if (end < 0) continue
          // From '![[img.png|200]]' or '![[img.png#x]]', only 'img.png' is kept.
          val ref = rest.substring(0, end).split('|', '#')[0].trim()
          if (ref.isNotEmpty() && !ref.startsWith('/') && !ref.startsWith("..") && ref !in copyNames) copyNames.add(ref)
        }
        for (name in copyNames) {
          val src = File(fromAssets, name)
          val dst = File(toAssets, name)
          // Missing sources are skipped and existing target files are never overwritten.
          if (!src.isFile || dst.exists()) continue
          dst.parentFile?.mkdirs()
          src.copyTo(dst)
        }
      }
      // copyTo throws if toFile already exists, which stops the move before any source file is
      // deleted.
      newPage.markdownFile.copyTo(toFile)
      if (newPage.siblingFiles.exists()) {
        newPage.siblingFiles.copyTo(NotebookFiles.inkFile(toFile))
        newPage.siblingFiles.delete()
      }
      NotebookFiles.moveZettelDir(newPage.markdownFile, toFile)
      newPage.markdownFile.delete()
      val fromMeta = NotebookFiles.loadMeta(from)
      fromMeta.order.remove(oldTitle)
      // Level and background are carried over only when the source metadata had an entry for the
      // old title.
      val movedLevel = fromMeta.levels.remove(oldTitle)
      val movedIsbn = fromMeta.backgrounds.remove(oldTitle)
      NotebookFiles.saveMeta(from, fromMeta)
      val toMeta = NotebookFiles.loadMeta(target)
      toMeta.order.add(newTitle)
      if (movedLevel != null) toMeta.levels[newTitle] = movedLevel
      if (movedIsbn != null) toMeta.backgrounds[newTitle] = movedIsbn
      NotebookFiles.saveMeta(target, toMeta)
      newPage = PageEntry(newTitle, toFile)
    }
    if (notify) owner.activity.onPageMoved(page.markdownFile, newPage)
  }
}
