/*
 * Checks that ICalendarMemoCallbackHolder passes calls arriving through a binder proxy to its
 * current callback, one result per callback. After onError, a later onResult on the same callback
 * is dropped. setCallback installs a new callback that receives the next result.
 */
package com.vallezo.android.sdk.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarMemoCallbackTest {

    @Test
    public void holderForwardsOneResultAcrossTheBinder() throws Exception {
        List<String> calls = new ArrayList<>();
        ICalendarMemoCallbackHolder holder = new ICalendarMemoCallbackHolder(new ICalendarMemoPngCallback.Default() {
            @Override
            public void onResult(String path) {
                calls.add("result " + path);
            }

            @Override
            public void onError(String msg) {
                calls.add("error " + msg);
            }
        });
        // The proxy uses the holder as its binder, so each call travels as a transaction into the
        // holder.
        ICalendarMemoPngCallback remote = new ICalendarMemoPngCallback.Stub.Proxy(holder);
        remote.onError("no memo");
        // This result is dropped because the first callback has already had its one outcome, the
        // error.
        remote.onResult("/memo.png");
        assertEquals(List.of("error no memo"), calls);

        holder.setCallback(new ICalendarMemoPngCallback.Default() {
            @Override
            public void onResult(String path) {
                calls.add("result " + path);
            }
        });
        remote.onResult("/memo.png");
        assertEquals(List.of("error no memo", "result /memo.png"), calls);
    }
}
