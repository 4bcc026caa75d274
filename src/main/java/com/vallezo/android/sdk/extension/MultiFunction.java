/*
 * Packs many unrelated one-line forwards into one class, so a single instance can act as a Kotlin
 * zero-, one- or two-argument function or an RxJava consumer. The kind fixed at construction is
 * the only state; each interface method switches on it and casts its arguments to what the chosen
 * static helper takes. A kind a method does not list falls to that method's default branch instead
 * of failing, so callers must pair each kind with the matching method.
 */
package com.vallezo.android.sdk.extension;

import android.graphics.RectF;

import com.vallezo.android.sdk.data.Copier;
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.DraftBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.HBoxContinuousManager;
import com.vallezo.android.sdk.geometry.boxmanager.HBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.HDualBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VBoxContinuousManager;
import com.vallezo.android.sdk.geometry.boxmanager.VBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VDualBoxManager;
import com.vallezo.android.sdk.geometry.data.AnglePoints;
import com.vallezo.android.sdk.geometry.data.BoxInfo;
import com.vallezo.android.sdk.geometry.extractor.IsoscelesTriangleArgsExtractor;

import java.io.File;
import java.util.List;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MultiFunction
        implements Function2, Function1, Function0, Consumer {
    /**
     * The same number means different helpers in different methods, e.g. kind 4 supplies a
     * collection from invoke() but reaches the triangle extractor from invoke(Object).
     */
    public final int kind;
    
    public MultiFunction(final int kind) {
        super();
        this.kind = kind;
    }
    
    @Override
    public Object invoke() {
        // Only 4 is matched; every other kind supplies from context.
        switch (this.kind) {
            case 4: {
                return CollectionKt.supplyCollection();
            }
            default: {
                return ContextKt.supplyFromContext();
            }
        }
    }
    
    @Override
    public void accept(final Object o) {
        // Kind 8 takes a File; any other kind casts the argument to Throwable, so a non-Throwable
        // throws ClassCastException.
        switch (this.kind) {
            case 8: {
                Files.handleFile((File) o);
                return;
            }
            default: {
                ObservableKt.handleError((Throwable) o);
                return;
            }
        }
    }

    @Override
    public Object invoke(final Object o, final Object o2) {
        Object result = null;
        // Kind 0 passes both arguments uncast; 20, 21, 23 and 25 pick their own manager's
        // comparison, and any other kind, such as 27, uses the vertical box manager's.
        switch (this.kind) {
            case 0: {
                result = CollectionKt.combineElements(o, o2);
                break;
            }
            case 20: {
                result = DraftBoxManager.compareRects((RectF)o, (RectF)o2);
                break;
            }
            case 21: {
                result = HBoxContinuousManager.compareRects((RectF)o, (RectF)o2);
                break;
            }
            case 23: {
                result = HBoxManager.compareRects((RectF)o, (RectF)o2);
                break;
            }
            case 25: {
                result = VBoxContinuousManager.compareRects((RectF)o, (RectF)o2);
                break;
            }
            default: {
                result = VBoxManager.compareRects((RectF)o, (RectF)o2);
                break;
            }
        }
        return result;
    }

    @Override
    public Object invoke(final Object o) {
        Object result = null;
        switch (this.kind) {
            case 1: {
                result = CollectionKt.transformElement(o);
                break;
            }
            case 2: {
                result = CollectionKt.selectElement(o);
                break;
            }
            case 3: {
                result = CollectionKt.copyWith((Copier)o);
                break;
            }
            case 5: {
                result = CollectionKt.convertElement(o);
                break;
            }
            case 7: {
                result = Files.mapFileList((List)o);
                break;
            }
            case 9: {
                result = ObservableKt.mapError((Throwable)o);
                break;
            }
            case 11: {
                result = RectKt.mapRect((RectF)o);
                break;
            }
            case 12: {
                // Casting an Object to boolean unboxes it, so null throws NullPointerException and
                // a non-Boolean throws ClassCastException.
                result = RxjavaKt.mapBooleanValue(((boolean)o));
                break;
            }
            case 13: {
                result = RxjavaKt.convertBooleanValue(((boolean)o));
                break;
            }
            case 14: {
                result = RxjavaKt.mapList((List)o);
                break;
            }
            case 15: {
                result = RxjavaKt.checkBooleanValue(((boolean)o));
                break;
            }
            case 16: {
                result = RxjavaKt.mapThrowable((Throwable)o);
                break;
            }
            case 17: {
                result = RxjavaKt.toBooleanResult(((boolean)o));
                break;
            }
            case 18: {
                // Unlike the boolean cases, this passes the box, so null reaches the helper
                // unchanged.
                result = RxjavaKt.unwrapBoolean((Boolean)o);
                break;
            }
            case 19: {
                result = BoxManager.mapBoxInfo((BoxInfo)o);
                break;
            }
            case 22: {
                result = HBoxManager.mapBoxInfo((BoxInfo)o);
                break;
            }
            case 24: {
                result = HDualBoxManager.mapBoxInfo((BoxInfo)o);
                break;
            }
            case 26: {
                result = VBoxManager.mapBoxInfo((BoxInfo)o);
                break;
            }
            case 28: {
                result = VDualBoxManager.mapBoxInfo((BoxInfo)o);
                break;
            }
            // Every unlisted kind, e.g. 6, 10 or 27, lands here and needs an AnglePoints argument.
            default: {
                result = IsoscelesTriangleArgsExtractor.mapAnglePoints((AnglePoints)o);
                break;
            }
        }
        return result;
    }
}
