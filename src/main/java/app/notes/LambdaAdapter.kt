package app.notes

import android.graphics.Canvas
import android.view.ViewGroup
import com.vallezo.android.sdk.extension.fillCanvas
import com.vallezo.android.sdk.extension.setLayoutHeight
import com.vallezo.android.sdk.extension.setLayoutWidth

// Modes 0 and 1 indent JSON dump lines one level below [depth]; the others pass [depth] on to the view helpers.
class LambdaAdapter(val depth: Int, val method: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? { return when (method){
        // Two spaces per level, one deeper than depth: depth 1 gives four spaces.
        0 -> "  ".repeat(depth + 1) + (value as String)
        1 -> {val pair = value as Pair<*, *>
            "  ".repeat(depth + 1) + quote(pair.first as String) + ": " + pair.second}
        2 -> fillCanvas(depth, value as Canvas?)
        3 -> setLayoutWidth(depth, value as ViewGroup.LayoutParams?)
        else -> setLayoutHeight(depth, value as ViewGroup.LayoutParams?)
    }
    }
}
