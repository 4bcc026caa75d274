/*
 * A Stub that forwards read to a wrapped callback at most once: after the first call the reference
 * is cleared, so later calls only log an error. Exceptions thrown by the wrapped read are logged
 * and not rethrown.
 */
package com.vallezo.android.sdk.note;

import com.vallezo.android.sdk.utils.Debug;

public class NoteContentIntentCallbackHolder extends NoteContentIntentCallback.Stub {

    private NoteContentIntentCallback reference;

    public NoteContentIntentCallbackHolder(NoteContentIntentCallback reference) {
        this.reference = reference;
    }

    @Override
    public void read(NoteContentIntentArgs args) {
        NoteContentIntentCallback reference = this.reference;
        if (reference == null) {
            Debug.e(getClass(), "reference is null");
            return;
        }
        try {
            reference.read(args);
        } catch (Exception e) {
            Debug.e(e);
        } finally {
            // Clearing in finally drops the wrapped callback even when its read throws.
            this.reference = null;
        }
    }
}
