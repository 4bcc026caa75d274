/*
 * Tests a byte-bounded LRU cache of page slices. It covers storing slices singly or in lists,
 * choosing a cached slice for a requested scale, evicting the least recently used entry, and
 * resizing and conditional clearing. It also covers copying a dirty rectangle between slice
 * bitmaps. Every slice comes from the slice helper: a page at a given actual scale over a 10x10
 * rect, usually with a 10x10 ARGB bitmap.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap
import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.geometry.page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SliceLruCacheTest {
    // a 10x10 ARGB slice takes 400 bytes, one viewport of the cache below
    private fun slice(id: String, scale: Float, withBitmap: Boolean = true) =
        SliceInfo.createNote(page(id).apply { actualScale = scale }, RectF(0f, 0f, 10f, 10f)).apply {
            if (withBitmap) safeBitmap = SafeBitmap.create(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        }

    @Test
    fun cacheStaysWithinItsByteBound() {
        // Two 10x10 viewports at 4 bytes per pixel give 2 × 400 = 800 bytes, room for exactly two
        // slices.
        val cache = SliceLruCache(SizeConfig(Size(10, 10), maxViewportCount = 2))
        assertEquals(800, cache.maxSize())
        assertTrue(cache.saveBitmapListToCache(listOf(slice("a", 1f), slice("a", 2f))).isSuccess())
        assertEquals(800, cache.size())
        // Page a holds scales 1 and 2, and 2 is the smallest at or above the requested 1.5.
        assertEquals(2f, cache.findDisplayCache(slice("a", 1.5f))!!.boxInfo.actualScale, 0f)
        // The cache's own entry is taken, not the caller's slice, so its state can be checked
        // after eviction; scale 1 was stored first.
        val evicted = cache.snapshot().values.first { it.boxInfo.actualScale == 1f }
        assertTrue(cache.saveBitmapToCache(slice("b", 1f)))
        // the least recently used slice left, dropping its bitmap
        assertEquals(800, cache.size())
        assertEquals(SliceInfo.State.NO_CACHE, evicted.state)
        assertNull(evicted.safeBitmap.bitmap)
        assertEquals(setOf(2f to "a", 1f to "b"), cache.snapshot().values.map { it.boxInfo.actualScale to it.boxInfo.id }.toSet())
    }

    @Test
    fun cacheRules() {
        val cache = SliceLruCache(SizeConfig(Size(10, 10), maxViewportCount = 3))
        // The middle slice has no bitmap and lands in the fail list, so only scales 0.5 and 2 are
        // stored.
        val result = cache.saveBitmapListToCache(listOf(slice("a", 0.5f), slice("a", 1f, withBitmap = false), slice("a", 2f)))
        assertEquals(1, result.failList.size)
        assertFalse(result.isSuccess())
        // An empty result is not a success either, so having no failures is not enough.
        assertFalse(SaveBitmapListResult().isSuccess())
        // the smallest scale at or above the request, else the largest below
        assertEquals(2f, cache.findDisplayCache(slice("a", 1f))!!.boxInfo.actualScale, 0f)
        // Nothing is at or above 3, so the largest below, 2, is chosen; a page with no entries
        // gives null.
        assertEquals(2f, cache.findDisplayCache(slice("a", 3f))!!.boxInfo.actualScale, 0f)
        assertNull(cache.findDisplayCache(slice("b", 1f)))
        // the cache keeps its own copy in IN_CACHE state
        val caller = slice("c", 1f)
        cache.saveBitmapToCache(caller)
        assertEquals(SliceInfo.State.IN_CACHE, cache.get(caller.cacheKey())!!.state)
        // One viewport is 400 bytes, room for a single slice, so only the most recently stored
        // one, c, stays.
        cache.resize(SizeConfig(Size(10, 10), maxViewportCount = 1))
        assertEquals(listOf("c"), cache.snapshot().values.map { it.boxInfo.id })
        cache.safeClearCacheIf { it.boxInfo.id == "c" }
        assertEquals(0, cache.size())
        // Removing the cache's entry leaves the caller's bitmap valid.
        assertTrue(caller.safeBitmap.isValid())
    }

    @Test
    fun dirtyRectsAreCopiedIntoTheDisplayBitmap() {
        val target = slice("a", 1f).apply { safeBitmap.bitmap!!.eraseColor(0) }
        // -1 fills the 4x4 update with all bits set, so copied pixels differ from the cleared
        // target.
        val update = slice("a", 1f).apply { safeBitmap = SafeBitmap.create(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }) }
        val result = target.updateBitmapDirtyRect(update, RectF(2.6f, 3.2f, 6f, 7f))
        assertTrue(result.isSuccess)
        // The float rect is snapped outward to whole pixels: left 2.6 and top 3.2 round down to 2
        // and 3.
        assertEquals(RectF(2f, 3f, 6f, 7f), result.dirtyBitmapRect)
        assertEquals(-1, target.safeBitmap.bitmap!!.getPixel(2, 3))
        // An update without a bitmap fails, and an empty rect maps to an empty page rect.
        assertFalse(target.updateBitmapDirtyRect(slice("a", 1f, withBitmap = false), null).isSuccess)
        assertEquals(RectF(), target.getPageRectF(RectF()))
    }
}
