/*
 * Mutable pen sample with public fields, which the copy constructor copies one by one. transform
 * copies the point and then maps the copy through mapBy; subclasses also use mapBy to map a point
 * in place.
 */
package com.vallezo.android.sdk.base.data;

import android.graphics.Matrix;

/** A sampled pen point: position, pressure, contact size, tilt and time. */
public class TouchPoint {
    /**
     * One instance shared by every user of empty. Its fields are public and writable, so a change
     * to it is seen everywhere it is used.
     */
    public static final TouchPoint empty = new TouchPoint();

    public float x;
    public float y;
    public float pressure;
    public float size;
    public byte tiltX;
    public byte tiltY;
    public long timestamp;

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public TouchPoint(float x, float y, float pressure, float size, byte tiltX, byte tiltY, long timestamp) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.size = size;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.timestamp = timestamp;
    }

    public TouchPoint(TouchPoint src) {
        this(src.x, src.y, src.pressure, src.size, src.tiltX, src.tiltY, src.timestamp);
    }

    /** A new point mapped by the matrix; a copy when the matrix is null. */
    public TouchPoint transform(Matrix matrix) {
        // The copy keeps pressure, size, tilt and time; only x and y go through the matrix.
        TouchPoint p = new TouchPoint(this);
        p.mapBy(matrix);
        return p;
    }

    protected void mapBy(Matrix matrix) {
        if (matrix == null) {
            return;
        }
        // Matrix.mapPoints maps the pair in place, so a 2x scale turns (3, 4) into (6, 8).
        float[] pts = {x, y};
        matrix.mapPoints(pts);
        x = pts[0];
        y = pts[1];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TouchPoint)) {
            return false;
        }
        TouchPoint p = (TouchPoint) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Because of
        // instanceof, a subclass point equals a base point with the same seven fields.
        return Float.compare(x, p.x) == 0 && Float.compare(y, p.y) == 0 && Float.compare(pressure, p.pressure) == 0
                && Float.compare(size, p.size) == 0 && tiltX == p.tiltX && tiltY == p.tiltY && timestamp == p.timestamp;
    }

    @Override
    public int hashCode() {
        // Only x and y are hashed, which still agrees with equals: (1, 2) with two different
        // pressures gives two unequal points with one hash.
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "TouchPoint(" + x + ", " + y + ", " + pressure + ")";
    }
}
