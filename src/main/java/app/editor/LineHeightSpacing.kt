package app.editor

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.text.style.UpdateLayout
import kotlin.math.roundToInt

class LineHeightSpacing(
    val lineDescent: Float,
    val baseOffset: Float,
    var firstLineHeight: Float,
    val lineHeight: Float,
    val lastLineExtra: Float
) : LineHeightSpan, SpanTag, UpdateLayout {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
        val sp = text as? Spanned ?: return
        // chooseHeight runs for each line the span covers. The first line gets firstLineHeight and
        // the last gets lastLineExtra.
        val first = start <= sp.getSpanStart(this)
        val last = end >= sp.getSpanEnd(this)
        val baseline = (if (first) firstLineHeight else lineHeight) + baseOffset
        val extra = if (last) lastLineExtra else 0f
        // top equals ascent and bottom equals descent, which fixes the line height regardless of
        // font. With lineHeight 30, baseOffset 2, lineDescent 10 and no extra, that gives -32 and
        // 8.
        fm.top = -baseline.roundToInt()
        fm.ascent = -baseline.roundToInt()
        fm.bottom = (lineDescent - baseOffset + extra).roundToInt()
        fm.descent = (lineDescent - baseOffset + extra).roundToInt()
    }
}
