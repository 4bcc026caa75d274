/*
 * Note-side pen point built on the base point. Its copy constructor, copy and clone all carry
 * every base field. transform is overridden so the result keeps the note type. set moves only the
 * position, and getPointRectF bounds a list of points.
 */
package com.vallezo.android.sdk.data.note;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.List;

/** The note's pen point: the base point with copy, matrix and bounding helpers. */
public class TouchPoint extends com.vallezo.android.sdk.base.data.TouchPoint implements Cloneable {

    public TouchPoint() {
    }

    public TouchPoint(float x, float y) {
        super(x, y);
    }

    public TouchPoint(float x, float y, float pressure, float size, byte tiltX, byte tiltY, long timestamp) {
        super(x, y, pressure, size, tiltX, tiltY, timestamp);
    }

    public TouchPoint(com.vallezo.android.sdk.base.data.TouchPoint src) {
        super(src);
    }

    /**
     * Same steps as the base transform, but the copy comes from copy(), so the result is a note
     * TouchPoint.
     */
    @Override
    public TouchPoint transform(Matrix matrix) {
        TouchPoint p = copy();
        p.mapBy(matrix);
        return p;
    }

    /**
     * Maps this point in place, unlike transform; a null matrix leaves it unchanged.
     */
    public void applyMatrix(Matrix matrix) {
        mapBy(matrix);
    }

    public TouchPoint copy() {
        return new TouchPoint(this);
    }

    /**
     * Builds a new object through copy() rather than Object.clone, so no
     * CloneNotSupportedException can arise.
     */
    @Override
    public TouchPoint clone() {
        return copy();
    }

    /**
     * Copies only the position; pressure, size, tilt and time keep their values.
     */
    public void set(com.vallezo.android.sdk.base.data.TouchPoint p) {
        x = p.x;
        y = p.y;
    }

    public void set(android.graphics.PointF p) {
        x = p.x;
        y = p.y;
    }

    /**
     * Null or empty input gives an empty RectF. Otherwise the box starts at the first point, so
     * the origin is not pulled in. For example, (2, 3) and (5, 1) give left 2, top 1, right 5,
     * bottom 3.
     */
    public static RectF getPointRectF(List<? extends com.vallezo.android.sdk.base.data.TouchPoint> points) {
        RectF r = new RectF();
        if (points == null || points.isEmpty()) {
            return r;
        }
        com.vallezo.android.sdk.base.data.TouchPoint first = points.get(0);
        r.set(first.x, first.y, first.x, first.y);
        for (com.vallezo.android.sdk.base.data.TouchPoint p : points) {
            r.union(p.x, p.y);
        }
        return r;
    }
}
