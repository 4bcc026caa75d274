package com.vallezo.android.sdk.pen.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Renders the touches of an app view; a view hands it its touch events.
 */
public class AppTouchRender {

    /**
     * The view redraws for every touch event; the event is not consumed.
     */
    public static boolean onViewTouch(AppTouchRender render, View view, MotionEvent event) {
        view.invalidate();
        return false;
    }
}
