// A stand-in for the native pen library's ink output (the native library is not available):
// x/y pairs and the texture bitmaps placed at them.
package com.vallezo.android.sdk.pennative;

import android.graphics.Bitmap;

import java.util.List;

public class PenInk {
    private final float[] points;
    private final List<Bitmap> bitmaps;

    public PenInk(float[] points, List<Bitmap> bitmaps) {
        this.points = points;
        this.bitmaps = bitmaps;
    }

    public float[] getPoints() {
        return points;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }
}
