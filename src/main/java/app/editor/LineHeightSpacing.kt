package app.editor

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.text.style.UpdateLayout
import kotlin.math.roundToInt

class LineHeightSpacing(
    val lineBox: Float,
    val ascent: Float,
    var firstLineGap: Float,
    val lineGap: Float,
    val lastLineExtra: Float
) : LineHeightSpan, SpanTag, UpdateLayout {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
        val sp = text as? Spanned ?: return
        // chooseHeight runs for each line the span covers. The first line gets firstLineGap and
        // the last gets lastLineExtra.
        val first = start <= sp.getSpanStart(this)
        val last = end >= sp.getSpanEnd(this)
        val baseline = (if (first) firstLineGap else lineGap) + ascent
        val extra = if (last) lastLineExtra else 0f
        // top equals ascent and bottom equals descent, which fixes the line height regardless of
        // font. With lineGap 30, ascent 2, lineBox 10 and no extra, that gives -32 and
        // 8.
        fm.top = -baseline.roundToInt()
        fm.ascent = -baseline.roundToInt()
        fm.bottom = (lineBox - ascent + extra).roundToInt()
        fm.descent = (lineBox - ascent + extra).roundToInt()
    }
}
