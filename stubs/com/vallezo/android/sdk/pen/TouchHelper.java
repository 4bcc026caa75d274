// A stand-in for the e-ink device's TouchHelper (raw pen input of the device firmware, not
// available off the device): it keeps the settings the app makes and reports no pen input.
package com.vallezo.android.sdk.pen;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

public class TouchHelper {
    private final View host;
    private final RawInputCallback callback;
    private boolean rawDrawing;
    private boolean enabled;

    private TouchHelper(View host, RawInputCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public static TouchHelper create(View host, RawInputCallback callback) {
        return new TouchHelper(host, callback);
    }

    public TouchHelper setLimitRect(Rect limit, List<Rect> exclude) {
        return this;
    }

    public TouchHelper openRawDrawing() {
        rawDrawing = true;
        return this;
    }

    public void closeRawDrawing() {
        rawDrawing = false;
        enabled = false;
    }

    public TouchHelper setRawDrawingEnabled(boolean enable) {
        enabled = enable && rawDrawing;
        return this;
    }

    public TouchHelper setStrokeWidth(float width) {
        return this;
    }

    public TouchHelper setStrokeColor(int color) {
        return this;
    }

    public TouchHelper setStrokeStyle(int style) {
        return this;
    }

    public TouchHelper enableSideBtnErase(boolean enable) {
        return this;
    }
}
