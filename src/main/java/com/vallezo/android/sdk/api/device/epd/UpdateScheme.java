package com.vallezo.android.sdk.api.device.epd;

/**
 * How queued screen updates are handled: a snapshot, a queue, or a queue that merges updates.
 */
public enum UpdateScheme {
    SNAPSHOT, QUEUE, QUEUE_AND_MERGE
}
