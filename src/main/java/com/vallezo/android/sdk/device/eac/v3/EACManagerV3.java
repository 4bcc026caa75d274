/*
 * Applies an app config through a reflected method, passing the key as a one-element list and a
 * fresh bundle whose operation flag is zero.
 */
package com.vallezo.android.sdk.device.eac.v3;

import android.content.Context;
import android.os.Bundle;

import com.vallezo.android.sdk.api.device.eac.EACReflectUtils;
import com.vallezo.android.sdk.device.eac.v2.EACManagerV2;
import com.vallezo.android.sdk.utils.Debug;
import com.vallezo.android.sdk.utils.ReflectUtil;

import java.util.Collections;

public class EACManagerV3 extends EACManagerV2 {

    private Bundle getDefaultBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("args_operation_flag", 0);
        return bundle;
    }

    @Override
    public void applyAppConfigToService(Context context, String systemVersionKey) {
        Object result = ReflectUtil.invokeMethodSafely(EACReflectUtils.sMethodApplyAppConfigToService,
                null, Collections.singletonList(systemVersionKey), getDefaultBundle());
        // A null result is only logged, neither thrown nor retried, so the caller gets no sign of
        // failure.
        if (result == null) {
            Debug.e(getClass(), "applyAppConfigToService config failed");
        }
    }
}
