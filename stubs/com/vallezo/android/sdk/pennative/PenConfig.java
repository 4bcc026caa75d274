// A stand-in for the native pen library's configuration (the native library is not available):
// the setters the SDK calls; the values go nowhere.
package com.vallezo.android.sdk.pennative;

/**
 * Each of its 28 setters takes one value and has an empty body, so nothing set here can be read
 * back.
 */
public class PenConfig {
    public void setType(int v) { }
    public void setFastMode(boolean v) { }
    public void setColor(int v) { }
    public void setWidth(float v) { }
    public void setMinWidth(float v) { }
    public void setRotateAngle(int v) { }
    public void setTiltEnabled(boolean v) { }
    public void setTiltScale(float v) { }
    public void setDirectionEnabled(boolean v) { }
    public void setMaxTouchPressure(float v) { }
    public void setDpi(float v) { }
    public void setDisplayScaleX(float v) { }
    public void setDisplayScaleY(float v) { }
    public void setScalePrecision(float v) { }
    public void setBrushSpacing(float v) { }
    public void setBrushShape(int v) { }
    public void setBrushRatio(float v) { }
    public void setBrushAngle(float v) { }
    public void setPressureSensitivity(float v) { }
    public void setVelocitySensitivity(float v) { }
    public void setVelocityAmplifier(float v) { }
    public void setVelocityIgnoreThreshold(float v) { }
    public void setVelocityLowerBound(float v) { }
    public void setVelocityUpperBound(float v) { }
    public void setSmoothLevel(float v) { }
    public void setStartPointLimit(float v) { }
    public void setStartLengthLimit(float v) { }
    public void setEndVelocitySensitivity(float v) { }
}
