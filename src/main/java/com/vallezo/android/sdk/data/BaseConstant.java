/*
 * Shared, behaviour-free constants for the SDK: field keys, numeric factors, delays, priorities
 * and string literals, all static except the Unit placeholder, which is read through the single
 * instance.
 */
package com.vallezo.android.sdk.data;

import kotlin.Unit;

/*
Don't put constant which belongs specific function.
 */
public final class BaseConstant {
    /**
     * The only instance, since the constructor is private; it is needed to call getEMPTY_OBJECT,
     * which is not static.
     */
    public static final BaseConstant INSTANCE = new BaseConstant();

    public static final String FIELD_KEY = "key";
    public static final String FIELD_DATA = "data";

    public static final int ONE_INT = 1;
    public static final int PERCENT_FACTOR = 100;
    /**
     * Alpha channel values on the 0 to 255 scale, where 255 is fully opaque.
     */
    public static final int INT_ALPHA_100_PERCENT = 255;
    public static final int INT_ALPHA_75_PERCENT = 200;

    public static final long ONE_LONG = 1;
    public static final long DELAY_LOADING_THRESHOLD = 1000;
    public static final long DELAY_LOADING_THRESHOLD_SHORT = 300;
    public static final long DELAY_THREAD_SWITCH = 100;
    public static final long DELAY_UI_INVALIDATE = 300;

    public static final float ZERO_FLOAT = 0.0f;
    public static final float TINY_FLOAT = 0.001f;
    public static final float ONE_FLOAT = 1.0f;
    /**
     * The PERCENT_ values are fractions of one, so PERCENT_50 is 0.5; HALF_FLOAT and PERCENT_100
     * alias existing constants rather than repeating literals.
     */
    public static final float PERCENT_00 = ZERO_FLOAT;
    public static final float PERCENT_01 = 0.01f;
    public static final float PERCENT_50 = 0.5f;
    public static final float PERCENT_100 = ONE_FLOAT;
    public static final float HALF_FLOAT = PERCENT_50;

    public static final double ONE_DOUBLE = 1.0d;
    /**
     * Kotlin's Unit singleton, exposed only through getEMPTY_OBJECT.
     */
    private static final Unit EMPTY_OBJECT = Unit.INSTANCE;

    /**
     * Priority levels grow with their value, from 1 (low) to 4 (immediate).
     */
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_IMMEDIATE = 4;

    public static final String BREAK_LINE = "\n";
    public static final String EMPTY_STRING = "";
    public static final String BLANK_SPACE = " ";
    public static final String CONNECTOR = "-";
    public static final String PERCENT_SIGN = "%";
    public static final String FORWARD_SLASH = "/";
    public static final String BACK_SLASH = "\\";
    public static final String EMPTY_JSON_ARRAY = "[]";
    public static final String EMPTY_JSON_OBJECT = "{}";

    private BaseConstant() {
    }

    public final Unit getEMPTY_OBJECT() {
        return EMPTY_OBJECT;
    }
}
