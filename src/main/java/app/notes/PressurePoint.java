/*
 * Immutable pen sample of position and pressure, compared by value on all three floats.
 */
package app.notes;

public final class PressurePoint {
    public final float posX;
    public final float posY;
    public final float pressure;

    public PressurePoint(float posX, float posY, float pressure) {
        this.posX = posX;
        this.posY = posY;
        this.pressure = pressure;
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
        if (!(other instanceof PressurePoint)) {
            return false;
        }
        PressurePoint point = (PressurePoint) other;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, matching
        // Float.hashCode.
        return Float.compare(this.posX, point.posX) == 0 && Float.compare(this.posY, point.posY) == 0 && Float.compare(this.pressure, point.pressure) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is (hash(x) * 31 + hash(y)) * 31 + hash(pressure), so points that differ only
        // in pressure usually hash differently.
        return Float.hashCode(this.pressure) + (Float.hashCode(this.posX) * 31 + Float.hashCode(this.posY)) * 31;
    }

    @Override
    public final String toString() {
        return "Pt(x=" + this.posX + ", y=" + this.posY + ", p=" + this.pressure + ")";
    }
}
