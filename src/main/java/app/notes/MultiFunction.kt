package app.notes

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.vallezo.android.sdk.extension.setAllMargins
import com.vallezo.android.sdk.pen.NeoPencilPen
import java.io.File
import org.json.JSONObject

// Mode 0 turns one key of a JSON object into a (key, text) pair, mode 2 applies margins to a view,
// any other mode draws with the pencil pen. invoke() stores the color [level] in the directory's meta.
class MultiFunction(val source: Any?, val level: Int, val mode: Int) : (Any?) -> Any?,
    () -> Any? {
    override fun invoke(input: Any?): Any? {
        return when(mode){
            0 -> {
                val key = input as String
                val value = (source as JSONObject).get(key)
                // The value is rendered one level deeper than its object.
                key to NoteUtils.jsonToString(level + 1, value)
            }
            2 -> {
                setAllMargins((source as View?), level, (input as ViewGroup.MarginLayoutParams?))
            }
            else -> {
                NeoPencilPen.scaleBrushBitmap((source as Bitmap?), level, input as Int?)
            }
        }
    }

    override fun invoke(): Any {
        // Keeps only the low 24 bits: 0xFF00FF00 becomes "#00ff00".
        val color = "#%06x".format(level and 0xffffff)
        val dir = source as File
        // Read, change, write, so the other meta fields are kept.
        val meta = NotebookFiles.readMeta(dir)
        meta.color = color
        NotebookFiles.writeMeta(dir, meta)
        return Unit
    }
}
