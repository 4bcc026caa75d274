package com.vallezo.android.sdk.pen;

import android.graphics.Bitmap;

public class NeoPencilPen {

    /**
     * The brush bitmap scaled to width x height.
     */
    public static Bitmap scaleBrushBitmap(Bitmap bitmap, int width, Integer height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static final class Companion {

        /**
         * The brush bitmap scaled to size x size.
         */
        public static Bitmap applyToBitmap(Bitmap bitmap, Integer size) {
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        }

        public static final class MaskKey {
        }

        public static final class BrushMaskGenerator {
            public static boolean matchMaskKey(MaskKey key, MaskKey other) {
                return key.equals(other);
            }
        }
    }
}
