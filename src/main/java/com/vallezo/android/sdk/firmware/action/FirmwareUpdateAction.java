/*
 * Wraps a firmware update check as an Observable. create emits this action, switches to a
 * single-thread scheduler's observeOn thread, and maps the action through performUpdate.
 * performUpdate builds a request from the stored context, runs its blocking execute, and emits the
 * request.
 */
package com.vallezo.android.sdk.firmware.action;

import android.content.Context;

import com.vallezo.android.sdk.firmware.request.FirmwareUpdateRequest;
import com.vallezo.android.sdk.rx.RxBaseAction;
import com.vallezo.android.sdk.rx.RxScheduler;

import io.reactivex.Observable;

import java.io.IOException;

public class FirmwareUpdateAction extends RxBaseAction<FirmwareUpdateRequest> {
    public final Context context;

    public FirmwareUpdateAction(Context context) {
        this.context = context;
    }

    /**
     * The argument is not read; the request always uses this action's context. An IOException from
     * execute reaches the subscriber as onError.
     */
    public final FirmwareUpdateRequest performUpdate(FirmwareUpdateAction firmwareUpdateAction) throws IOException {
        FirmwareUpdateRequest firmwareUpdateRequest = new FirmwareUpdateRequest(this.context);
        firmwareUpdateRequest.execute();
        return firmwareUpdateRequest;
    }

    @Override // com.vallezo.android.sdk.rx.RxBaseAction
    public final Observable<FirmwareUpdateRequest> create() {
        return Observable.just(this).observeOn(RxScheduler.newSingleThreadManager().getObserveOn()).map(a -> performUpdate(a));
    }
}
