package com.vallezo.android.sdk.data;

/**
 * A key bound to an action name, with optional arguments for the action.
 */
public class CustomBindKeyBean {
    public final String args;
    public final String action;

    private CustomBindKeyBean(String args, String action) {
        this.args = args;
        this.action = action;
    }

    public static CustomBindKeyBean createKeyBean(String args, String action) {
        return new CustomBindKeyBean(args, action);
    }
}
