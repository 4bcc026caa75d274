package com.vallezo.android.sdk.firmware.request;

import G1.B_2;

import a1.C_2;

import android.content.Context;

import com.alibaba.fastjson2.a_2;
import com.vallezo.android.sdk.api.device.OTAManager;
import com.vallezo.android.sdk.base.internal.StringConcat;
import com.vallezo.android.sdk.data.ClusterHost;
import com.vallezo.android.sdk.firmware.data.Firmware;
import com.vallezo.android.sdk.firmware.utils.ServiceFactory;
import com.vallezo.android.sdk.rx.RxBaseRequest;

import java.util.List;

public class FirmwareUpdateRequest extends RxBaseRequest {
    /**
     * The URL must end in "/api/" with its slash, because ServiceFactory rejects a base URL whose
     * path lacks a trailing slash.
     */
    public static final String API_BASE_URL = StringConcat.concat(new StringBuilder(), ClusterHost.DEFAULT_CHINESE_DATA_HOST, "/api/");
    /**
     * This stays null until a 2xx response arrives. A later non-2xx call keeps the previous value.
     */
    public Firmware resultFirmware;

    public FirmwareUpdateRequest(Context context) {
        // Passing the application context keeps a short-lived context, such as an activity, from
        // being retained.
        RxBaseRequest.init(context.getApplicationContext());
    }

    public final Firmware getResultFirmware() {
        return this.resultFirmware;
    }

    /**
     * Valid only with at least one download URL. A null firmware, null list or empty list counts
     * as invalid.
     */
    public boolean isResultFirmwareValid() {
        List<String> list;
        Firmware firmware = this.resultFirmware;
        return firmware != null && (list = firmware.downloadUrlList) != null && list.size() > 0;
    }

    @Override // com.vallezo.android.sdk.rx.RxBaseRequest
    public Firmware execute() {
        // ServiceFactory caches the service per base URL, so repeated requests reuse one client
        // and one Retrofit instance.
        B_2 response = ServiceFactory.getOTAService(API_BASE_URL).firmwareUpdate(a_2.d(OTAManager.getCurrentFirmware(getAppContext()))).h();
        // only a 2xx HTTP status yields a result
        int code = ((C_2) response.c).d;
        if (200 <= code && code < 300) {
            this.resultFirmware = (Firmware) response.b;
        }
        return this.resultFirmware;
    }
}
