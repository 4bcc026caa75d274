// A stand-in for the e-ink device's TouchHelper (raw pen input of the device firmware, not
// available off the device): while raw drawing is open and enabled it turns the host view's
// stylus events inside the limit rectangle (and outside the excluded ones) into the
// RawInputCallback calls the device makes; the stroke settings are kept only.
package com.vallezo.android.sdk.pen;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.pen.data.TouchPointList;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles touches on the host view only while enabled, and only from a stylus or eraser tool,
 * returning false for anything else so the view still gets it. Because setRawDrawingEnabled stores
 * enable && rawDrawing, openRawDrawing has to come first. A cancel ends the stroke just as an up
 * does, and moves that arrive with no open stroke are dropped.
 */
public class TouchHelper {
    private final RawInputCallback callback;
    private final Rect limit = new Rect();
    private List<Rect> exclude = new ArrayList<>();
    private boolean rawDrawing;
    private boolean enabled;
    private boolean sideButtonErases;
    private TouchPointList stroke;
    private boolean erasing;

    private TouchHelper(View host, RawInputCallback callback) {
        this.callback = callback;
        host.setOnTouchListener((v, e) -> onTouch(e));
    }

    public static TouchHelper create(View host, RawInputCallback callback) {
        return new TouchHelper(host, callback);
    }

    private boolean onTouch(MotionEvent e) {
        int tool = e.getToolType(0);
        if (!enabled || (tool != MotionEvent.TOOL_TYPE_STYLUS && tool != MotionEvent.TOOL_TYPE_ERASER)) return false;
        TouchPoint p = new TouchPoint(e.getX(), e.getY(), e.getPressure(), e.getSize(), (byte) 0, (byte) 0, e.getEventTime());
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!limit.contains((int) p.x, (int) p.y)) return false;
            for (Rect r : exclude) if (r.contains((int) p.x, (int) p.y)) return false;
            erasing = tool == MotionEvent.TOOL_TYPE_ERASER || sideButtonErases && e.isButtonPressed(MotionEvent.BUTTON_STYLUS_PRIMARY);
            stroke = new TouchPointList();
            stroke.add(p);
            if (erasing) callback.onBeginRawErasing(false, p); else callback.onBeginRawDrawing(false, p);
            return true;
        }
        if (stroke == null) return false;
        stroke.add(p);
        if (action == MotionEvent.ACTION_MOVE) {
            if (erasing) callback.onRawErasingTouchPointMoveReceived(p); else callback.onRawDrawingTouchPointMoveReceived(p);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (erasing) {
                callback.onRawErasingTouchPointListReceived(stroke);
                callback.onEndRawErasing(false, p);
            } else {
                callback.onRawDrawingTouchPointListReceived(stroke);
                callback.onEndRawDrawing(false, p);
            }
            stroke = null;
        }
        return true;
    }

    public TouchHelper setLimitRect(Rect limit, List<Rect> exclude) {
        this.limit.set(limit);
        this.exclude = exclude;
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
        sideButtonErases = enable;
        return this;
    }
}
