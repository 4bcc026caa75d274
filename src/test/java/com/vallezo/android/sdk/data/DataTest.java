/*
 * Covers several SDK data classes under Robolectric: default key bindings, ordering of document
 * args by revision, the radical-to-ideograph map, and RenderNodeWrapper recording on both sides of
 * API 29. The render test rewrites Build.VERSION.SDK_INT by reflection and puts it back in
 * finally, so later tests see the real level.
 */
package com.vallezo.android.sdk.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RecordingCanvas;
import android.os.Build;
import android.view.KeyEvent;

import com.vallezo.android.sdk.data.font.EquivalentUnifiedIdeograph;
import com.vallezo.android.sdk.data.render.RenderNodeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void defaultKeyBindings() {
        // Map keys are KeyEvent.keyCodeToString names such as "KEYCODE_VOLUME_DOWN", and the
        // defaults hold 15 of them.
        Map<String, CustomBindKeyBean> keys = KeyBinding.defaultValue().getHandlerManager();
        assertEquals(15, keys.size());
        assertEquals("nextScreen", keys.get(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_VOLUME_DOWN)).action);
        assertEquals("prevScreen", keys.get(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_PAGE_UP)).action);
        assertEquals("changeToScribbleMode", keys.get(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_START)).action);
        assertEquals("", keys.get(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BACK)).args);
    }

    @Test
    public void documentArgsSortByRevisionWithEmptyFirst() {
        PBDocumentArgs b = new PBDocumentArgs().setRevisionId("b");
        PBDocumentArgs a = new PBDocumentArgs().setRevisionId("a");
        PBDocumentArgs empty = new PBDocumentArgs().setRevisionId("");
        // compare orders null first, then the empty revision, then revisions ascending. null and
        // empty compare equal, so the stable List.sort keeps null ahead of empty as they were
        // given.
        List<PBDocumentArgs> list = new ArrayList<>(Arrays.asList(b, null, a, empty));
        list.sort(PBDocumentArgs::compare);
        assertEquals(Arrays.asList(null, empty, a, b), list);
        assertEquals(0, PBDocumentArgs.compare(null, empty));
    }

    @Test
    public void unifiedIdeographs() {
        Map<String, String> mapper = EquivalentUnifiedIdeograph.INSTANCE.getMapper();
        assertEquals("\u5382", mapper.get("\u2E81"));
        // a value above U+FFFF comes as a surrogate pair
        assertEquals(new String(Character.toChars(132648)), mapper.get("\u2E87"));
        // Two different radicals map to the same ideograph, and some characters have no entry at
        // all.
        assertEquals(mapper.get("\u2EBE"), mapper.get("\u2EC0"));
        assertNull(mapper.get("\u2E9A"));
    }

    @Test
    public void renderNodeRecordsAtItsPosition() {
        int sdk = Build.VERSION.SDK_INT;
        try {
            // from API 29 the platform RenderNode records, before that a Picture
            for (int level : new int[]{sdk, Build.VERSION_CODES.P}) {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
                RenderNodeWrapper node = new RenderNodeWrapper("page");
                node.setPosition(new Rect(0, 0, 40, 30));
                node.setTranslationX(5f);
                assertEquals(40, node.getWidth());
                assertEquals(30, node.getHeight());
                assertEquals(5f, node.getTranslationX(), 0f);
                Canvas canvas = node.beginRecording();
                // Only levels above P give a RecordingCanvas.
                assertEquals(level > Build.VERSION_CODES.P, canvas instanceof RecordingCanvas);
                canvas.drawColor(0xff000000);
                node.endRecording(canvas);
                // Both paths hold a display list once endRecording has run.
                assertTrue(node.hasDisplayList());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
