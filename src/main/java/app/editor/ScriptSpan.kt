package app.editor

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class ScriptSpan(val superscript: Boolean) : MetricAffectingSpan(), SpacingSpan {
    override fun updateDrawState(p: TextPaint) {
        p.textSize = p.textSize * 0.75f
        // Hochgestellt um die Hälfte, tiefgestellt um ein Viertel der verkleinerten
        // Schriftgröße verschieben.
        p.baselineShift += if (superscript) -(p.textSize * 0.5f).toInt()
                           else (p.textSize * 0.25f).toInt()
    }
    /**
     * Measuring must shrink by the same 0.75 as drawing, or the measured width won't match the
     * drawn glyphs.
     */
    override fun updateMeasureState(p: TextPaint) { p.textSize = p.textSize * 0.75f }
}
