/*
 * Immutable 2D float point with value equality and a readable string form.
 */
package app.notes;

public final class PointF2 {
    public final float posX;
    public final float posY;

    public PointF2(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final float getX() {
        return this.posX;
    }

    public final float getY() {
        return this.posY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PointF2)) {
            return false;
        }
        PointF2 point = (PointF2) other;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f,
        // which keeps equals consistent with Float.hashCode.
        return Float.compare(this.posX, point.posX) == 0 && Float.compare(this.posY, point.posY) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.posY) + (Float.hashCode(this.posX) * 31);
    }

    @Override
    public final String toString() {
        // Prints, for example, P(x=1.0, y=2.0).
        return "P(x=" + this.posX + ", y=" + this.posY + ")";
    }
}
