/*
 * Holds one mutable flag, enableThreePoint, exposed through a plain getter and setter with no
 * other state.
 */
package com.vallezo.android.sdk.data;

public final class KCBAppData {

    private boolean enableThreePoint;

    public final boolean getEnableThreePoint() {
        return enableThreePoint;
    }

    public final void setEnableThreePoint(boolean enableThreePoint) {
        this.enableThreePoint = enableThreePoint;
    }
}
