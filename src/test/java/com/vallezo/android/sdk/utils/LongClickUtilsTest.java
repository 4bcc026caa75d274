/*
 * Tests LongClickUtils.setLongClick on a plain view. A long click fires once the delay passes on
 * the main looper, and the following release is consumed. Moving far from the press point before
 * the delay ends cancels it.
 */
package com.vallezo.android.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LongClickUtilsTest {

    /**
     * Dispatches a single-pointer event at (x, 0) with the current uptime and returns whether the
     * view consumed it.
     */
    private boolean touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 0f, 0));
    }

    @Test
    public void longClickAfterTheDelayUnlessMovedAway() {
        View view = new View(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        // The listener counts calls and always returns true.
        LongClickUtils.setLongClick(view, 800, v -> ++clicks[0] > 0);

        touch(view, MotionEvent.ACTION_DOWN, 0f);
        // One millisecond short of the 800 ms delay, nothing has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertEquals(0, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, clicks[0]);
        // the release after a long click is consumed
        assertTrue(touch(view, MotionEvent.ACTION_UP, 0f));

        touch(view, MotionEvent.ACTION_DOWN, 0f);
        // Moving 500px away cancels the pending long click, so the count stays 1 and the release
        // is not consumed.
        touch(view, MotionEvent.ACTION_MOVE, 500f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, clicks[0]);
        assertFalse(touch(view, MotionEvent.ACTION_UP, 500f));
    }
}
