package app.editor

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Monospace span with the text size multiplied by [scale]. */
class ScaleSpan(val scale: Float) : MetricAffectingSpan(), InlineStyleSpan {
  fun applyScale(p: TextPaint) {
    // The bold and italic bits of the current typeface carry over to monospace. textSize
    // multiplies, so a scale of 0.8 turns 20 into 16.
    val style = p.typeface?.style ?: 0; p.typeface = Typeface.create(Typeface.MONOSPACE, style); p.textSize *= scale
  }
  override fun updateDrawState(p: TextPaint) = applyScale(p)
  override fun updateMeasureState(p: TextPaint) = applyScale(p)
}
