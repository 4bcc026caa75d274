/*
 * Installs a touch listener that fires a long-click callback after a caller-chosen delay instead
 * of the system timeout. A press posts a delayed runnable on a Handler, and moving past the touch
 * slop, lifting or cancelling removes it. The up event reports whether the callback already fired,
 * so that release can be consumed.
 */
package com.vallezo.android.sdk.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongClickUtils {

    public static void setLongClick(final View longClickView, final long longClickMillSeconds,
                                    final View.OnLongClickListener longClickListener) {
        // The Handler binds to the calling thread's looper, so setLongClick must run on a thread
        // that has one, normally the UI thread.
        final Handler handler = new Handler();
        longClickView.setOnTouchListener(new View.OnTouchListener() {

            private boolean hasPerformedLongClick = false;

            private final Runnable runnable = () -> performLongClick(longClickListener, longClickView);

            private void performLongClick(View.OnLongClickListener listener, View view) {
                hasPerformedLongClick = true;
                if (listener != null) {
                    listener.onLongClick(view);
                }
            }

            private int lastMotionX;
            private int lastMotionY;

            final int touchMax = ViewConfiguration.get(longClickView.getContext()).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hasPerformedLongClick = false;
                        // Drops any runnable left from an earlier press so only one is ever
                        // pending.
                        handler.removeCallbacks(runnable);
                        lastMotionX = x;
                        lastMotionY = y;
                        handler.postDelayed(runnable, longClickMillSeconds);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        hasPerformedLongClick = false;
                        // fall through
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(runnable);
                        // Returning true after the callback fired consumes the up, so the view's
                        // own click handling does not also run.
                        return hasPerformedLongClick;
                    case MotionEvent.ACTION_MOVE:
                        // Distances are measured from the down point, not the previous move, so
                        // slow drift also cancels.
                        if (Math.abs(lastMotionX - x) > touchMax || Math.abs(lastMotionY - y) > touchMax) {
                            handler.removeCallbacks(runnable);
                        }
                        break;
                }
                // Returning false leaves down and move events to the view's own handling.
                return false;
            }
        });

    }
}
