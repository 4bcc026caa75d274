/*
 * Covers small extension helpers: fling end positions, tick polling with RxJava, and lambda
 * wrapper classes whose behaviour is chosen by an int kind. It also covers list, thread, line,
 * text-alignment, reflection and UTF-16 helpers. Each test calls the helpers directly with fixed
 * inputs and checks either the returned values or the side effects collected in a list.
 */
package com.vallezo.android.sdk.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.vallezo.android.sdk.data.note.line.Line;
import com.vallezo.android.sdk.data.note.line.LineKt;
import com.vallezo.android.sdk.data.note.shape.ShapeTextAlignType;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KVisibility;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    @Test
    public void flingStopsWhereTheSpeedRunsOutOrAtTheBound() {
        FlingAnimationUtils fling = FlingAnimationUtils.INSTANCE;
        // With start 0, velocity 1000 and friction 1, the closed form is expected to give 953.125
        // / 4.2, about 226.93.
        float free = fling.calculateFinalPosition(0f, 1000f, 1f);
        assertEquals(953.125f / 4.2f, free, 0.01f);
        // frame by frame it ends within one 16 ms frame of the closed form
        assertEquals(free, fling.calculateActualFinalPosition(0f, 1000f, 1f, -1000f, 1000f), 1f);
        // An upper bound of 100, below the free end, clamps to exactly 100. A negative fling stops
        // at the lower bound of -50, and a start of -80, already past that bound, with a small
        // velocity also ends at -50.
        assertEquals(100f, fling.calculateActualFinalPosition(0f, 1000f, 1f, -1000f, 100f), 0f);
        assertEquals(-50f, fling.calculateActualFinalPosition(0f, -1000f, 1f, -50f, 1000f), 0f);
        assertEquals(-50f, fling.calculateActualFinalPosition(-80f, 10f, 1f, -50f, 1000f), 0f);
    }

    @Test
    public void pollingEmitsTheFirstMatchingTickOrTheLast() {
        // The trampoline scheduler runs the ticks in the calling thread. The first tick whose
        // predicate holds, 3, is emitted; when none holds, the single value emitted is the last
        // tick, 5.
        assertEquals(3L, (long) ObservableUtils.INSTANCE.polling(5, 1, Schedulers.trampoline(), i -> i == 3).blockingFirst());
        assertEquals(5L, (long) ObservableUtils.INSTANCE.polling(5, 1, Schedulers.trampoline(), i -> false).toList().blockingGet().get(0));
        // With a limit of 5, the function is true for a tick matching the predicate or equal to
        // the limit: ticks 1, 2, 3 and 5 give false, true, false, true.
        ObservableLongFunction tick = new ObservableLongFunction(5, i -> i.equals(2L));
        assertEquals(Arrays.asList(false, true, false, true),
                Arrays.asList(tick.invoke(1L), tick.invoke(2L), tick.invoke(3L), tick.invoke(5L)));
    }

    @Test
    public void pairFunctionComposesOrChains() {
        List<Object> seen = new ArrayList<>();
        Function1<Object, Object> first = o -> { seen.add(o); return "f(" + o + ")"; };
        Function1<Object, Object> second = o -> "g(" + o + ")";
        // Kind 0 feeds first's result into second, giving g(f(x)). Kind 1 returns second applied
        // to the original input, yet seen shows first still ran on y.
        assertEquals("g(f(x))", new PairFunction(first, second, 0).invoke("x"));
        assertEquals("g(y)", new PairFunction(first, second, 1).invoke("y"));
        assertEquals(Arrays.asList("x", "y"), seen);
    }

    @Test
    public void lambdaGroupsRunTheCaseOfTheirKind() {
        List<Object> seen = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        // Kind 0 runs its action on ACTION_DOWN and returns false, so the event is not consumed;
        // the ACTION_UP call adds nothing to seen.
        TouchListenerDelegate touch = new TouchListenerDelegate(0, (Function0<Object>) () -> seen.add("down"));
        assertFalse(touch.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        touch.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Exception error = new Exception();
        Function1<Object, Object> callback = o -> seen.add(o);
        // Kinds 0, 1 and 2 all hand their argument to the same callback, so seen holds the error,
        // the string and the boolean in call order.
        new RxjavaFunction(callback, 0).invoke(error);
        new RxjavaFunction(callback, 1).invoke("next");
        new RxjavaFunction(callback, 2).invoke(true);
        assertEquals(Arrays.asList("down", error, "next", true), seen);
        // Kind 0 with a file URI returns the path part of the URI, /a/b.pdf.
        assertEquals("/a/b.pdf", new DelegatingCallback(0, Uri.parse("file:///a/b.pdf")).invoke());
    }

    @Test
    public void smallHelpers() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3));
        // swap(0, 2) reverses the list. swap(0, 3) has an index out of range and leaves the list
        // as it is, and no exception is expected.
        ListExtKt.swap(list, 0, 2);
        ListExtKt.swap(list, 0, 3);
        assertEquals(Arrays.asList(3, 2, 1), list);

        // Robolectric runs the test on the main looper thread, so requireMainThread passes and
        // requireBackgroundThread throws IllegalStateException.
        LooperKt.requireMainThread();
        try {
            LooperKt.requireBackgroundThread();
            throw new AssertionError("on the main thread");
        } catch (IllegalStateException expected) {
        }

        // A line from (5, 0) to (0, 1) counts as horizontal with tolerance 1, while a zero-length
        // line does not.
        assertTrue(LineKt.isHorizontalLine(new Line(5f, 0f, 0f, 1f), 1f));
        assertFalse(LineKt.isHorizontalLine(new Line(0f, 0f, 0f, 0f), 1f));
        // Alignment 3 round-trips through its string to JUSTIFY, whereas the string Right maps to
        // LEFT.
        assertEquals(ShapeTextAlignType.JUSTIFY, ShapeTextAlignType.INSTANCE.toInt(ShapeTextAlignType.INSTANCE.toString(3)));
        assertEquals(ShapeTextAlignType.LEFT, ShapeTextAlignType.INSTANCE.toInt("Right"));
        assertTrue(ReflectsKt.isNotPublic(null) && !ReflectsKt.isNotPublic(KVisibility.PUBLIC));
        // Byte pairs are read low byte first, so h, 0, i, 0 becomes hi.
        assertEquals("hi", ArraysKt.utf16le(new byte[]{'h', 0, 'i', 0}));
    }
}
