/*
 * Holds a stroke gesture's geometry. startGesture moves the current start into the prev fields and
 * records the current point and an optional angle. snapAngle and toLocal turn the start angle into
 * a rotated frame centered on the start point.
 */
package app.editor;

import kotlin.Pair;

public final class StrokeState {
    public boolean active;
    public float gestureAngle;
    public float currX;
    public float currY;
    public boolean hasGestureAngle;
    public float prevStartAngle;
    public float prevStartX;
    public float prevStartY;
    public float startAngle;
    public float startX;
    public float startY;

    // Snaps the angle to the nearest multiple of 45 degrees when within 2.5 degrees of it.
    public final float snapAngle() {
        // Example: 44 degrees rounds to 45 and lies within 2.5, so it snaps; 40 degrees is 5 away
        // and is kept.
        double snapped = 45.0d * Math.rint(Math.toDegrees(this.startAngle) / 45.0d);
        return Math.abs(Math.toDegrees(this.startAngle) - snapped) < 2.5d ? (float) Math.toRadians(snapped) : this.startAngle;
    }

    public final void startGesture(float x, float y, Float angle) {
        // The start fields are copied into prev here but are not written anywhere in this class.
        this.prevStartX = this.startX;
        this.prevStartY = this.startY;
        this.prevStartAngle = this.startAngle;
        this.currX = x;
        this.currY = y;
        // hasGestureAngle tells a missing angle apart from an angle of 0.
        this.hasGestureAngle = angle != null;
        this.gestureAngle = angle != null ? angle : 0.0f;
    }

    public final Pair<Float, Float> toLocal(float brushX, float brushY) {
        double angle = snapAngle();
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float dx = brushX - this.startX;
        float dy = brushY - this.startY;
        // Rotates the offset from the start by minus the snapped angle. For example, with angle 90
        // degrees, a point 1 unit right of start maps to about (0, -1).
        return new Pair<>(Float.valueOf((dy * sin) + (dx * cos)), Float.valueOf((dy * cos) + (-dx * sin)));
    }
}
