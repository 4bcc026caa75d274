/*
 * Immutable pair of a ColumnRulerSpan anchor and a float angle, both set once in the constructor.
 */
package app.editor;

public final class AnchoredOffset {
    public final ColumnRulerSpan anchor;
    public final float angle;

    public AnchoredOffset(ColumnRulerSpan columnRulerSpan, float f) {
        this.anchor = columnRulerSpan;
        this.angle = f;
    }
}
