/*
 * Retrofit interface whose firmwareUpdate sends a GET to firmware/update under the base URL,
 * passing firmware JSON as the where query.
 */
package com.vallezo.android.sdk.firmware.api;

import com.vallezo.android.sdk.firmware.data.Firmware;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OnyxOTAService {
    public static final String WHERE_TAG = "where";

    @GET("firmware/update")
    Call<Firmware> firmwareUpdate(@Query("where") String firmwareJson);
}
