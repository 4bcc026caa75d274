/*
 * Passes a rectangle and options to a caller-supplied BitmapRegionDecoder, which stays open for
 * further regions; options such as inSampleSize shape the returned bitmap.
 */
package com.vallezo.android.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

public class ImageRender {

    /**
     * Decodes only the rect of the image.
     */
    public static Bitmap decodeRegion(Rect rect, BitmapFactory.Options options, BitmapRegionDecoder decoder) {
        return decoder.decodeRegion(rect, options);
    }
}
