/*
 * Asks the update endpoint about the device's current firmware. execute serializes that firmware
 * to JSON, sends it through the cached service for API_BASE_URL and keeps the body of a 2xx
 * response. isResultFirmwareValid then reports whether a stored result carries at least one
 * download URL.
 */
package com.vallezo.android.sdk.firmware.request;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.vallezo.android.sdk.api.device.OTAManager;
import com.vallezo.android.sdk.data.ClusterHost;
import com.vallezo.android.sdk.firmware.data.Firmware;
import com.vallezo.android.sdk.firmware.utils.ServiceFactory;
import com.vallezo.android.sdk.rx.RxBaseRequest;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class FirmwareUpdateRequest extends RxBaseRequest {
    /**
     * The trailing slash is required for a Retrofit base URL, and firmware/update resolves beneath
     * /api/.
     */
    public static final String API_BASE_URL = ClusterHost.DEFAULT_CHINESE_DATA_HOST + "/api/";
    /**
     * Null until a 2xx response arrives. A non-2xx response leaves any earlier value in place, so
     * execute can return the result of a previous call.
     */
    public Firmware resultFirmware;

    public FirmwareUpdateRequest(Context context) {
        RxBaseRequest.init(context.getApplicationContext());
    }

    public final Firmware getResultFirmware() {
        return this.resultFirmware;
    }

    public boolean isResultFirmwareValid() {
        List<String> list;
        Firmware firmware = this.resultFirmware;
        return firmware != null && (list = firmware.downloadUrlList) != null && list.size() > 0;
    }

    @Override // com.vallezo.android.sdk.rx.RxBaseRequest
    public Firmware execute() throws IOException {
        // The call is synchronous and blocks this thread. Network failures surface as IOException.
        Response<Firmware> response = ServiceFactory.getOTAService(API_BASE_URL).firmwareUpdate(JSON.toJSONString(OTAManager.getCurrentFirmware(getAppContext()))).execute();
        // only a 2xx HTTP status yields a result
        int code = response.code();
        if (200 <= code && code < 300) {
            // body() can be null, for instance on a 204, so a 2xx response can still leave the
            // result null.
            this.resultFirmware = response.body();
        }
        return this.resultFirmware;
    }
}
