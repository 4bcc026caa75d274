package com.vallezo.android.sdk.pen;

import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.pen.data.TouchPointList;

/** Receives the raw pen input of a TouchHelper: drawing and erasing strokes, point by point or in batches. */
public abstract class RawInputCallback {
    public abstract void onBeginRawDrawing(boolean shortcut, TouchPoint point);

    public abstract void onEndRawDrawing(boolean shortcut, TouchPoint point);

    public abstract void onRawDrawingTouchPointMoveReceived(TouchPoint point);

    public abstract void onRawDrawingTouchPointListReceived(TouchPointList points);

    public abstract void onBeginRawErasing(boolean shortcut, TouchPoint point);

    public abstract void onEndRawErasing(boolean shortcut, TouchPoint point);

    public abstract void onRawErasingTouchPointMoveReceived(TouchPoint point);

    public abstract void onRawErasingTouchPointListReceived(TouchPointList points);
}
