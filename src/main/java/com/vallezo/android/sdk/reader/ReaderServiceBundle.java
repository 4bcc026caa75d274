package com.vallezo.android.sdk.reader;

import android.content.Intent;

import com.vallezo.android.sdk.utils.ResManager;

public class ReaderServiceBundle {

    /**
     * Starts the reader's service with the intent and hands the bundle on.
     */
    public static ReaderServiceBundle startReaderService(ReaderServiceBundle bundle, Intent intent, ReaderServiceBundle source) {
        ResManager.getAppContext().startService(intent);
        return bundle;
    }
}
