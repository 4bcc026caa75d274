/*
 * Sends note content args through the binder proxy of a callback stub within one process and
 * checks what the wrapped callback receives. The fields that were set survive parcelling, a null
 * call never reaches the callback, and asInterface on a local stub returns the stub itself.
 */
package com.vallezo.android.sdk.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteContentIntentCallbackTest {

    @Test
    public void argsCrossTheBinderOnceThroughTheHolder() throws Exception {
        List<NoteContentIntentArgs> read = new ArrayList<>();
        NoteContentIntentCallback.Stub holder = new NoteContentIntentCallbackHolder(new NoteContentIntentCallback.Default() {
            @Override
            public void read(NoteContentIntentArgs args) {
                read.add(args);
            }
        });
        // The proxy parcels each call and hands it to the holder, as a remote call would.
        NoteContentIntentCallback remote = new NoteContentIntentCallback.Stub.Proxy(holder);
        NoteContentIntentArgs args = new NoteContentIntentArgs().setDocId("doc-1");
        args.setContent("text");
        remote.read(args);
        // Null args do not reach the wrapped callback, hence only one recorded call.
        remote.read(null);

        assertEquals(1, read.size());
        assertEquals("doc-1", read.get(0).getDocId());
        assertEquals("text", read.get(0).getContent());
        // No file descriptor was set, so none arrives.
        assertNull(read.get(0).getPfd());
        assertEquals(holder, NoteContentIntentCallback.Stub.asInterface(holder));
    }
}
