package app.editor

import app.notes.PageEntry
import java.util.TreeMap

/**
 * Bundles two page lists and two maps of pages per key; TreeMap keeps the keys sorted.
 */
class IndexState(
    val before: ArrayList<PageEntry?>,
    val after: ArrayList<PageEntry?>,
    val pageIndex: TreeMap<String?, MutableList<PageEntry?>?>,
    val tagIndex: TreeMap<String?, MutableList<PageEntry?>?>
) : IndexBase()
