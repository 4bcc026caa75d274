/*
 * Receives raw pen input and forwards only the batched point lists. Drawing batches become
 * parallel x, y and pressure arrays, posted to the owner's Handler as a PostTask. Erasing batches
 * become x and y arrays, posted as a MainTask. Begin, end and per-point move events are ignored.
 * Posting moves the work out of the callback onto the thread that runs that Handler, and each
 * batch gets freshly built arrays.
 */
package app.editor;

import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.pen.RawInputCallback;
import com.vallezo.android.sdk.pen.data.TouchPointList;

import java.util.List;

import kotlin.ranges.RangesKt;

public final class PenInputCallback extends RawInputCallback {
    public final OnyxPenBridge owner;

    public PenInputCallback(OnyxPenBridge onyxPenBridge) {
        this.owner = onyxPenBridge;
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onBeginRawDrawing(boolean z, TouchPoint touchPoint) {
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onBeginRawErasing(boolean z, TouchPoint touchPoint) {
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onEndRawDrawing(boolean z, TouchPoint touchPoint) {
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onEndRawErasing(boolean z, TouchPoint touchPoint) {
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onRawDrawingTouchPointListReceived(TouchPointList touchPointList) {
        // A null or empty batch posts nothing.
        if (touchPointList == null) {
            return;
        }
        List<TouchPoint> points = touchPointList.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }
        // All three arrays share the batch's length, so index i in each describes the same touch
        // point.
        float[] xCoords = new float[points.size()];
        for (int i = 0; i < xCoords.length; i++) {
            xCoords[i] = points.get(i).x;
        }
        float[] yCoords = new float[points.size()];
        for (int i = 0; i < yCoords.length; i++) {
            yCoords[i] = points.get(i).y;
        }
        float[] pressures = new float[points.size()];
        for (int i = 0; i < pressures.length; i++) {
            float pressure = points.get(i).pressure;
            OnyxPenBridge onyxPenBridge = this.owner;
            // Pressure above 1 is raw device pressure and gets normalized
            if (pressure <= 1.0f) {
                onyxPenBridge.getClass();
            } else {
                pressure /= onyxPenBridge.getMaxPressure();
            }
            // Example: with getMaxPressure() at 4096, raw 2048 becomes 0.5, while raw 100 becomes
            // about 0.024 and is raised to the 0.05 floor. A value already at or below 1,
            // including 0, is only clamped, so the posted pressure is never under 0.05.
            pressures[i] = RangesKt.coerceIn(pressure, 0.05f, 1.0f);
        }
        this.owner.getHandler().post(new PostTask(this.owner, xCoords, yCoords, pressures, 1));
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onRawDrawingTouchPointMoveReceived(TouchPoint touchPoint) {
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onRawErasingTouchPointListReceived(TouchPointList touchPointList) {
        if (touchPointList == null) {
            return;
        }
        List<TouchPoint> points = touchPointList.getPoints();
        if (points == null || points.isEmpty()) {
            return;
        }
        float[] xCoords = new float[points.size()];
        for (int i = 0; i < xCoords.length; i++) {
            xCoords[i] = points.get(i).x;
        }
        float[] yCoords = new float[points.size()];
        for (int i = 0; i < yCoords.length; i++) {
            yCoords[i] = points.get(i).y;
        }
        // Erasing sends only positions; pressure is not read for this batch.
        this.owner.getHandler().post(new MainTask(this.owner, xCoords, yCoords, 5));
    }

    @Override // com.vallezo.android.sdk.pen.RawInputCallback
    public final void onRawErasingTouchPointMoveReceived(TouchPoint touchPoint) {
    }
}
