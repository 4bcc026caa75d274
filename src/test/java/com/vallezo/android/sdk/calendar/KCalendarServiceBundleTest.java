/*
 * Binds the KCalendarServiceBundle singleton to CalendarNoteService through Robolectric's shadow
 * application and checks that a sent Bundle arrives there.
 */
package com.vallezo.android.sdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.vallezo.android.calendar.CalendarNoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KCalendarServiceBundleTest {

    @Test
    public void messageReachesTheCalendarServiceOnceBound() throws Exception {
        // Robolectric answers bindService for that component with the binder the service returns,
        // so no real service is started.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                CalendarNoteServiceConnection.CALENDAR_NOTE_SERVICE, new CalendarNoteService().onBind(null));
        Bundle data = new Bundle();
        data.putString("memo", "m1");
        KCalendarServiceBundle.getInstance().sendMessage(data);
        // Delivery is asynchronous, so the loop polls up to 250 times, 20 ms apart, for about 5
        // seconds. Idling the main looper lets the posted connection callbacks run.
        for (int i = 0; i < 250 && CalendarNoteService.received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("m1", CalendarNoteService.received.get(0).getString("memo"));
    }
}
