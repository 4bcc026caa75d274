/*
 * Folds many small callbacks into one class. Each instance stores a receiver, an argument and a
 * kind that never change after construction. The class implements four functional interfaces.
 * invoke() and apply() switch on kind to choose the static target, and invoke(Object) does the
 * same. accept() ignores kind. Each call passes the stored receiver and argument, plus the
 * caller's value where there is one, to the chosen target. Every entry point has a fallback branch
 * that takes any kind it does not list, so a kind meant for a different entry point still runs
 * that fallback.
 */
package dispatch;

import app.notes.Note;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;

import com.vallezo.android.sdk.calendar.KCalendarServiceBundle;
import com.vallezo.android.sdk.extension.CollectionKt;
import com.vallezo.android.sdk.extension.Files;
import com.vallezo.android.sdk.extension.RxjavaKt;
import com.vallezo.android.sdk.extension.SurfaceViewKt;
import com.vallezo.android.sdk.geometry.boxmanager.DraftBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.HBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.HDualBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.VDualBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.discrete.DualPageBoxManager;
import com.vallezo.android.sdk.geometry.boxmanager.discrete.SinglePageBoxManager;
import com.vallezo.android.sdk.geometry.data.BoxCellInfo;
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs;
import com.vallezo.android.sdk.market.AppMarketServiceBundle;
import com.vallezo.android.sdk.note.KNoteServiceBundle;
import com.vallezo.android.sdk.path.TemplatePaths;
import com.vallezo.android.sdk.reader.ReaderServiceBundle;
import com.vallezo.android.sdk.rx.RxFirstDebounceWithReset;
import com.vallezo.android.sdk.utils.ImageRender;

import io.github.ixlevel.ui.MainActivity;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Dispatcher implements Function0, Function, Function1, Consumer {
    public final Object argument;
    public final Object receiver;
    // Selects which of the merged lambda bodies this instance runs.
    public final int kind;

    /**
     * Types are not checked here, so a receiver or argument that does not match the casts in
     * kind's branch fails only when the callback runs, with a ClassCastException.
     */
    public Dispatcher(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            // Kind 4 is the only branch here that returns Unit.INSTANCE and not the callee's
            // result, because editNote's result is not returned.
            case 4: {
                ((MainActivity) this.receiver).editNote((Note) this.argument);
                return Unit.INSTANCE;
            }
            case 13: {
                return HDualBoxManager.createScrollerArgs((HDualBoxManager) this.receiver, (BoxFlingArgs) this.argument);
            }
            case 14: {
                return VBoxManager.createScrollerArgs((VBoxManager) this.receiver, (BoxFlingArgs) this.argument);
            }
            case 0: {
                return DualPageBoxManager.createScrollerArgs((DualPageBoxManager) this.receiver, (BoxFlingArgs) this.argument);
            }
            case 1: {
                return SinglePageBoxManager.createScrollerArgs((SinglePageBoxManager) this.receiver, (BoxFlingArgs) this.argument);
            }
            case 3: {
                // Kind 3 needs both receiver and argument to be Strings, and it returns the
                // absolute template path built from them.
                return TemplatePaths.INSTANCE.templateResAbsolutePath((String) this.receiver, (String) this.argument);
            }
            case 12: {
                return HBoxManager.createScrollerArgs((HBoxManager) this.receiver, (BoxFlingArgs) this.argument);
            }
        }
        // Any kind not listed above, for example 5 or 15, is cast as a VDualBoxManager with
        // BoxFlingArgs.
        return VDualBoxManager.createScrollerArgs((VDualBoxManager) this.receiver, (BoxFlingArgs) this.argument);
    }

    /**
     * Every instance used as a Consumer resets its RxFirstDebounceWithReset receiver with the
     * stored argument and the incoming value, whatever its kind.
     */
    @Override
    public void accept(Object object) {
        RxFirstDebounceWithReset.resetWithValue((RxFirstDebounceWithReset) this.receiver, this.argument, object);
    }

    /**
     * The default branch is written first but is taken only when kind is not 5, 16 or 2, because
     * case order does not affect matching.
     */
    @Override
    public Object apply(Object object) {
        switch (this.kind) {
            default: {
                // The incoming value is cast to the same bundle type as the receiver and passed as
                // the third argument, as in each branch of this switch.
                return ReaderServiceBundle.startReaderService((ReaderServiceBundle) this.receiver, (Intent) this.argument, (ReaderServiceBundle) object);
            }
            case 5: {
                return KCalendarServiceBundle.dispatchSendMessage((KCalendarServiceBundle) this.receiver, (Bundle) this.argument, (KCalendarServiceBundle) object);
            }
            case 16: {
                return KNoteServiceBundle.startNoteService((KNoteServiceBundle) this.receiver, (Bundle) this.argument, (KNoteServiceBundle) object);
            }
            case 2: {
                return AppMarketServiceBundle.startMarketService((AppMarketServiceBundle) this.receiver, (Bundle) this.argument, (AppMarketServiceBundle) object);
            }
        }
    }

    /**
     * Kinds 6 to 11 each call a helper with receiver, argument and the incoming value in that
     * order, and the results are returned unchanged.
     */
    @Override
    public Object invoke(Object object) {
        switch (this.kind) {
            case 6: {
                return CollectionKt.addDistinctKey((HashSet) this.receiver, (Function1) this.argument, object);
            }
            case 7: {
                return CollectionKt.hasKey((Function1) this.receiver, this.argument, object);
            }
            case 8: {
                return Files.addMappedFiles((List) this.receiver, (Function1) this.argument, (List) object);
            }
            case 9: {
                return RxjavaKt.acceptMapped((Function1) this.receiver, (Consumer) this.argument, object);
            }
            case 10: {
                return SurfaceViewKt.drawPathOnCanvas((Path) this.receiver, (Paint) this.argument, (Canvas) object);
            }
            case 11: {
                return DraftBoxManager.createCell((DraftBoxManager) this.receiver, (BoxCellInfo) this.argument, (BoxCellInfo) object);
            }
        }
        // Any kind other than 6 to 11 decodes a bitmap region: the receiver is the Rect, the
        // argument the decode options, and the incoming value the decoder.
        return ImageRender.decodeRegion((Rect) this.receiver, (BitmapFactory.Options) this.argument, (BitmapRegionDecoder) object);
    }
}
