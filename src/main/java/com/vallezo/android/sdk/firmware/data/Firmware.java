package com.vallezo.android.sdk.firmware.data;

import java.util.List;

/**
 * A firmware build as the update service sees it: the device model, the build's fingerprint and,
 * for an offered update, where to download it.
 */
public class Firmware {
    public String model;
    public String fingerprint;
    public List<String> downloadUrlList;
}
