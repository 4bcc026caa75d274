/*
 * Holds the mutable inputs of one fling and derives its resting point from them. Setters fill
 * start, velocity, friction and bounds; calculateFinalPosition reads them one axis at a time, and
 * getDebugString prints every field. Left untouched, the fields describe a fling at rest at the
 * origin, with friction 1, inside an all-zero rect, so callers set them before asking for the
 * final position.
 */
package com.vallezo.android.sdk.rx;

import android.graphics.PointF;
import android.graphics.RectF;

import com.vallezo.android.sdk.extension.FlingAnimationUtils;

/**
 * The plan of one scroller run: a fling from (startX, startY) with the given velocity and friction,
 * the viewport's top-left corner kept inside limitRect. A friction of Float.MAX_VALUE freezes an axis.
 */
public class RxScrollerArgs {

    /**
     * What the fling is for: stepping to the next or previous screen, springing back to the
     * current one, or scrolling continuously within it or towards one of its edges.
     */
    public enum FlingActionType {
        NONE,
        NEXT_SCREEN,
        PREV_SCREEN,
        REBOUND_CURRENT_SCREEN,
        CONTINUOUS_SCROLL_IN_CURRENT_SCREEN,
        CONTINUOUS_SCROLL_TO_TOP,
        CONTINUOUS_SCROLL_TO_BOTTOM,
        CONTINUOUS_SCROLL_TO_LEFT,
        CONTINUOUS_SCROLL_TO_RIGHT
    }

    private float startX;
    private float startY;
    private float velocityX;
    private float velocityY;
    private float frictionX = 1f;
    private float frictionY = 1f;
    private RectF limitRect = new RectF();
    private FlingActionType flingActionType = FlingActionType.NONE;
    private boolean enabledAbortFlingAnimation = true;

    public float getStartX() { return startX; }
    public void setStartX(float startX) { this.startX = startX; }
    public float getStartY() { return startY; }
    public void setStartY(float startY) { this.startY = startY; }
    public float getVelocityX() { return velocityX; }
    public void setVelocityX(float velocityX) { this.velocityX = velocityX; }
    public float getVelocityY() { return velocityY; }
    public void setVelocityY(float velocityY) { this.velocityY = velocityY; }
    public float getFrictionX() { return frictionX; }
    public void setFrictionX(float frictionX) { this.frictionX = frictionX; }
    public float getFrictionY() { return frictionY; }
    public void setFrictionY(float frictionY) { this.frictionY = frictionY; }
    public RectF getLimitRect() { return limitRect; }
    /**
     * Keeps the caller's rect object itself, so later edits to that rect change this plan's
     * bounds.
     */
    public void setLimitRect(RectF limitRect) { this.limitRect = limitRect; }
    public FlingActionType getFlingActionType() { return flingActionType; }
    public void setFlingActionType(FlingActionType flingActionType) { this.flingActionType = flingActionType; }
    public boolean getEnabledAbortFlingAnimation() { return enabledAbortFlingAnimation; }
    public void setEnabledAbortFlingAnimation(boolean enabled) { this.enabledAbortFlingAnimation = enabled; }

    /**
     * Where the fling comes to rest, with the same decay the fling animation uses.
     */
    public PointF calculateFinalPosition() {
        FlingAnimationUtils fling = FlingAnimationUtils.INSTANCE;
        // Each axis is solved on its own: x from startX, velocityX and frictionX between left and
        // right, y likewise between top and bottom. For a limitRect of (0, 0, 100, 500), x stays
        // within 0 to 100 and y within 0 to 500.
        return new PointF(
                fling.calculateActualFinalPosition(startX, velocityX, frictionX, limitRect.left, limitRect.right),
                fling.calculateActualFinalPosition(startY, velocityY, frictionY, limitRect.top, limitRect.bottom));
    }

    public String getDebugString() {
        // One line for logs; the rect is printed through RectF.toString.
        return "flingActionType = " + flingActionType + ", start = (" + startX + ", " + startY
                + "), velocity = (" + velocityX + ", " + velocityY + "), friction = (" + frictionX + ", "
                + frictionY + "), limitRect = " + limitRect + ", enabledAbortFlingAnimation = " + enabledAbortFlingAnimation;
    }
}
