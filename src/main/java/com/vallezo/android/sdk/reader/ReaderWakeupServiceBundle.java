package com.vallezo.android.sdk.reader;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReaderWakeupServiceBundle {

    public static String processString(ReaderWakeupServiceBundle bundle, String value) {
        return value;
    }

    /**
     * The list while the service is awake, otherwise an empty one.
     */
    public static List<?> listWhileAwake(List<?> list, boolean awake) {
        return awake ? list : Collections.emptyList();
    }

    /**
     * Records whether the metadata service was reached.
     */
    public static void callMetadataService(AtomicBoolean called, IMetadataService service) {
        called.set(service != null);
    }
}
