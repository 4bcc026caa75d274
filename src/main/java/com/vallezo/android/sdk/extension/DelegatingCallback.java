/*
 * Lets one class serve as many small callbacks: each instance holds an integer kind and a target
 * object, and each interface method switches on the kind, casts the target (and any argument) to
 * that branch's types and forwards them to a static helper. The kinds are split among the
 * interfaces: invoke() uses 0 and 3 to 5, invoke(Object) uses 2, 7, 8 and 15, apply uses 9, 11 and
 * 12, and accept uses 13 and 16. Any kind not listed for a method goes to that method's default
 * branch. onCallRemoteServiceApi ignores the kind altogether.
 */
package com.vallezo.android.sdk.extension;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;

import com.vallezo.android.sdk.geometry.boxmanager.BoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.BoxManagerContentCropUtilsKt;
import com.vallezo.android.sdk.geometry.boxmanager.HBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.HDualBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VDualBoxManager;
import com.vallezo.android.sdk.pen.NeoPencilPen;
import com.vallezo.android.sdk.reader.IMetadataService;
import com.vallezo.android.sdk.reader.ReaderWakeupServiceBundle;
import com.vallezo.android.sdk.reader.RemoteMetadataServiceHelper;
import com.vallezo.android.sdk.rx.RetryWithDelayFunction;
import com.vallezo.android.sdk.rx.RxDebounce;
import com.vallezo.android.sdk.rx.RxFirstDebounceState;
import com.vallezo.android.sdk.rx.RxFirstDebounceWithReset;
import com.vallezo.android.sdk.rx.RxScroller;
import com.vallezo.android.sdk.rx.RxScrollerInfo;
import com.vallezo.android.sdk.rx.rxcontentobserver.RxContentObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shared callback that dispatches on {@code dispatchKind} to one of several handlers.
 */
public final class DelegatingCallback implements Function0, Function1, Consumer, RemoteMetadataServiceHelper.OnCallRemoteServiceApiListener, Function {
    /**
     * Chooses the branch in each method. If a method's default branch receives a target of the
     * wrong type, its cast fails with ClassCastException.
     */
    public final int dispatchKind;
    public final Object dispatchTarget;

    public DelegatingCallback(int kind, Object target) {
        this.dispatchKind = kind;
        this.dispatchTarget = target;
    }

    @Override // Function0
    public final Object invoke() {
        // Kinds other than 0, 3, 4 and 5, for example 1 or 6, reach the VDualBoxManager branch.
        switch (this.dispatchKind) {
            case 0:
                return UriKt.resolveUri((Uri) this.dispatchTarget);
            case 3:
                return HBoxManager.reboundCurrentArgs((HBoxManager) this.dispatchTarget);
            case 4:
                return HDualBoxManager.createReboundScrollerArgs((HDualBoxManager) this.dispatchTarget);
            case 5:
                return VBoxManager.reboundCurrentArgs((VBoxManager) this.dispatchTarget);
            default:
                return VDualBoxManager.reboundCurrentScreenArgsFor((VDualBoxManager) this.dispatchTarget);
        }
    }

    @Override // Consumer
    public final void accept(Object obj) {
        // Any kind other than 13 or 16 is the content-observer case, and obj must then be castable
        // to Disposable.
        switch (this.dispatchKind) {
            case 13:
                // With kind 13, the same RxFirstDebounceState receives accepted values here and
                // applied values through apply's default branch.
                RxFirstDebounceWithReset.acceptWithReset((RxFirstDebounceState) this.dispatchTarget, obj);
                return;
            case 16:
                // The target here is itself a DelegatingCallback, cast back and handed to the
                // scroller helper.
                RxScroller.onScrollEvent((DelegatingCallback) this.dispatchTarget, obj);
                return;
            default:
                RxContentObserver.onContentChange((RxContentObserver) this.dispatchTarget, (Disposable) obj);
                return;
        }
    }

    @Override // Function
    public final Object apply(Object obj) {
        // Each branch also casts obj: a String for 9, a Throwable for 11 and a Boolean for 12. A
        // mismatched argument throws ClassCastException before the helper runs.
        switch (this.dispatchKind) {
            case 9:
                return ReaderWakeupServiceBundle.processString((ReaderWakeupServiceBundle) this.dispatchTarget, (String) obj);
            case 11:
                return RetryWithDelayFunction.retryOnError((RetryWithDelayFunction) this.dispatchTarget, (Throwable) obj);
            case 12:
                return RxDebounce.applyDebounced((Function) this.dispatchTarget, (Boolean) obj);
            default:
                return RxFirstDebounceWithReset.applyWithReset((RxFirstDebounceState) this.dispatchTarget, obj);
        }
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.dispatchKind) {
            case 2:
                return BoxManagerContentCropUtilsKt.updateContentCropRectEntry((BoxManager) this.dispatchTarget, (Map.Entry) obj);
            case 7:
                return NeoPencilPen.Companion.applyToBitmap((Bitmap) this.dispatchTarget, (Integer) obj);
            case 8:
                return NeoPencilPen.Companion.BrushMaskGenerator.matchMaskKey((NeoPencilPen.Companion.MaskKey) this.dispatchTarget, (NeoPencilPen.Companion.MaskKey) obj);
            case 15:
                return RxScroller.handleScrollerInfo((RxScroller) this.dispatchTarget, (RxScrollerInfo) obj);
            default:
                // The fixed text is returned only when obj is the very collection held as target.
                // This stops a collection that contains itself from calling its own toString
                // again. A null obj yields the text null.
                return obj == ((AbstractCollection) this.dispatchTarget) ? "(this Collection)" : String.valueOf(obj);
        }
    }

    @Override // com.vallezo.android.sdk.reader.RemoteMetadataServiceHelper.OnCallRemoteServiceApiListener
    public final void onCallRemoteServiceApi(IMetadataService iMetadataService) throws RemoteException {
        // Runs for every kind and always treats the target as an AtomicBoolean. A RemoteException
        // from the helper propagates to the caller.
        ReaderWakeupServiceBundle.callMetadataService((AtomicBoolean) this.dispatchTarget, iMetadataService);
    }
}
