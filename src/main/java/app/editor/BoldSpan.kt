/*
 * Bold span that replaces the paint's typeface with a bold default face for both drawing and
 * measuring, so measured widths match drawn text; on API 28 and later the face comes from
 * FontUtils.
 */
package app.editor

import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** Span that draws text in bold. */
class BoldSpan : MetricAffectingSpan(), InlineStyleSpan {
  override fun updateDrawState(p: TextPaint) { p.typeface = if (Build.VERSION.SDK_INT >= 28) FontUtils.toBoldTypeface(Typeface.DEFAULT) else Typeface.DEFAULT_BOLD }
  override fun updateMeasureState(p: TextPaint) { p.typeface = if (Build.VERSION.SDK_INT >= 28) FontUtils.toBoldTypeface(Typeface.DEFAULT) else Typeface.DEFAULT_BOLD }
}
