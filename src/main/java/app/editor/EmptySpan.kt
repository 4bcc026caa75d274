package app.editor

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/** Ersetzt den überspannten Text durch nichts: Breite 0, es wird nichts gezeichnet. */
internal class EmptySpan : ReplacementSpan(), SpacingSpan {
    /**
     * fm is left untouched, so the line keeps its font height while the text takes no width.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?) = 0
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {}
}
