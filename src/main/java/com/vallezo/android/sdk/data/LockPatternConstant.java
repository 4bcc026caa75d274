package com.vallezo.android.sdk.data;

/**
 * General constant for the lock pattern
 */
public class LockPatternConstant {

    /**
     * unknown error
     */
    public static final int PSW_UNKNOWN_ERROR = -100;

    /**
     * password verification error
     */
    public static final int PSW_ERROR = -1;

    /**
     * password verification succeeded
     */
    public static final int PSW_OK = 0;
}
