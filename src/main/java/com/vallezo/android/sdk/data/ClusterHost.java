package com.vallezo.android.sdk.data;

/**
 * Hosts of the SDK's data services, with no trailing slash. The host is a setting: the system
 * property "sdk.data.host", else this machine.
 */
public class ClusterHost {
    public static final String DEFAULT_CHINESE_DATA_HOST = System.getProperty("sdk.data.host", "http://127.0.0.1:8080");
}
