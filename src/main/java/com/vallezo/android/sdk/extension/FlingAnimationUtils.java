/*
 * Predicts where a fling stops under exponential friction. The closed form ignores bounds, while
 * the iterative form steps 16 ms frames until speed is at most 46.875 or a bound is crossed.
 */
package com.vallezo.android.sdk.extension;

import com.vallezo.android.sdk.base.utils.Debug;
import com.vallezo.android.sdk.utils.Benchmark;

public final class FlingAnimationUtils {

    public static final FlingAnimationUtils INSTANCE = new FlingAnimationUtils();

    public final float calculateActualFinalPosition(float cur, float velocity, float friction, float minValue, float maxValue) {
        // If minValue exceeds maxValue the result is minValue.
        return (float) Math.max(minValue, Math.min((double) maxValue, (double) calculateFinalPositionIterative(cur, velocity, friction, minValue, maxValue)));
    }

    /**
     * 根据初始速度计算滑动会产生的滑动距离（不考虑越界的情况）。
     *
     * @param cur      当前位置
     * @param velocity 松手时刻的初始速度
     * @param friction 摩擦参数
     * @return 滑动会停留在的位置
     */
    public final float calculateFinalPosition(float cur, float velocity, float friction) {
        // E.g. cur 0, velocity 1000, friction 1 gives 0 - 953.125 / -4.2 ≈ 226.9.
        return cur - (velocity - Math.signum(velocity) * 46.875F) / (friction * -4.2F);
    }

    public final float calculateFinalPositionIterative(float cur, float velocity, float friction, float minValue, float maxValue) {
        // With friction 1, k is -4.2, so each frame scales velocity by e^(-0.0672) ≈ 0.935.
        float velocityInByCoef = friction * -4.2f;
        Benchmark benchmark = new Benchmark();
        int count = 0;
        while (Math.abs(velocity) > 46.875f) {
            count += 1;
            float ANIMATION_FRAME_MS = 16L;
            float nextVelocity = (float) Math.exp(ANIMATION_FRAME_MS / 1000F * velocityInByCoef) * velocity;
            float distanceCoef = velocity / velocityInByCoef;
            // Adds v/k·(e^(kt)-1), the distance covered in one frame of decay.
            cur = cur - distanceCoef + distanceCoef * (float) Math.exp(ANIMATION_FRAME_MS * velocityInByCoef / 1000F);
            // A bound returns at once, so the log line runs only when the fling stops inside the
            // range.
            if (cur <= minValue) {
                return minValue;
            }
            if (cur >= maxValue) {
                return maxValue;
            }
            velocity = nextVelocity;
        }
        Debug.INSTANCE.d(AnyKt.toSimpleNameString(this), "calculateFinalPositionIterative, count=" + count + ", " + benchmark.durationString());
        return cur;
    }
}
