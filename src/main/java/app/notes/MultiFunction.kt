package app.notes

import java.io.File
import org.json.JSONObject

// invoke(key) turns one key of a JSON object into a (key, text) pair; invoke() stores the color
// [level] in the directory's meta.
class MultiFunction(val source: Any?, val level: Int, val mode: Int) : () -> Unit {
    fun invoke(o0: Any?): Any? {
        val key = o0 as String
        val value = (source as JSONObject).get(key)
        // The value is rendered one level deeper than its object.
        return key to formatJson(level + 1, value)
    }

    override fun invoke() {
        // Keeps only the low 24 bits: 0xFF00FF00 becomes "#00ff00".
        val color = "#%06x".format(level and 0xffffff)
        val dir = source as File
        // Read, change, write, so the other meta fields are kept.
        val meta = NotebookFiles.loadMeta(dir)
        meta.title = color
        NotebookFiles.saveMeta(dir, meta)
    }
}
