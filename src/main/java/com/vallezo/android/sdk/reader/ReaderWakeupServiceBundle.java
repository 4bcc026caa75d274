package com.vallezo.android.sdk.reader;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReaderWakeupServiceBundle {

    public static String processString(ReaderWakeupServiceBundle bundle, String value) {
        return value;
    }

    /**
     * Records whether the metadata service was reached.
     */
    public static void callMetadataService(AtomicBoolean called, IMetadataService service) {
        called.set(service != null);
    }
}
