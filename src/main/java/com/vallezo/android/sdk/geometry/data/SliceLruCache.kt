/*
 * Keeps slice bitmaps in an LRU cache whose limit comes from the SizeConfig, which resize can swap
 * at run time. saveBitmapToCache checks a slice, marks it IN_CACHE and stores a copy under its
 * cache key. When an entry is removed, entryRemoved marks it NO_CACHE and drops its bitmap.
 * findDisplayCache returns the closest usable scale for the same page and reads it again to
 * refresh its LRU position. The debug helpers log only when DEBUG_LOG is on.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap
import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.extension.boundingRectF
import com.vallezo.android.sdk.extension.clearBitmap
import com.vallezo.android.sdk.extension.isValid
import com.vallezo.android.sdk.extension.safelyByteCount
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.utils.BaseBitmapReferenceLruCache

class SliceLruCache(var sizeConfig: SizeConfig = SizeConfig()) :
    BaseBitmapReferenceLruCache<SliceInfo>(sizeConfig.bitmapCacheMaxByteCount()) {

    companion object {
        /**
         * This flag is shared by every instance. When it is false, every dump and debug helper
         * returns before it takes a snapshot or logs anything.
         */
        var DEBUG_LOG = false
    }

    private fun afterPut() {
        if (!DEBUG_LOG) {
            return
        }
        Debug.d(this.toSimpleNameString(), "dump cache start, afterPut")
        snapshot().entries.forEach {
            debugSliceInfo(it.value)
        }
        Debug.d(this.toSimpleNameString(), "dump cache finish\n ${getSimpleDebugString()}")
    }

    private fun beforePut() {
        if (!DEBUG_LOG) {
            return
        }
        Debug.d(this.toSimpleNameString(), "dump cache start, beforePut")
        snapshot().entries.forEach {
            debugSliceInfo(it.value)
        }
        Debug.d(this.toSimpleNameString(), "dump cache finish\n ${getSimpleDebugString()}")
    }

    private fun debugOnEntryRemoved(removed: SliceInfo?) {
        if (!DEBUG_LOG) {
            return
        }
        removed ?: return
        Debug.d(this.toSimpleNameString(), "debugOnEntryRemoved start, removed.key = ${removed.cacheKey()}")
        debugSliceInfo(removed)
        Debug.d(this.toSimpleNameString(), "debugOnEntryRemoved finish, removed.key = ${removed.cacheKey()}")
    }

    private fun debugSliceInfo(t: SliceInfo) {
        if (!DEBUG_LOG) {
            return
        }
        val byteCount = t.safeBitmap.bitmap.safelyByteCount()
        val boundingRectF = t.safeBitmap.bitmap.boundingRectF()
        val bitmapByteCount = 1f * byteCount
        // This is the bitmap's size in viewports: with bytePerViewport at 4,000,000, a
        // 2,000,000-byte bitmap logs 0.5.
        val bitmapViewportCount = bitmapByteCount / sizeConfig.bytePerViewport
        Debug.d(
            this.toSimpleNameString(),
            "bitmapByteCount = $byteCount, bitmapMB = ${bitmapByteCount / 1024 / 1024}MB, bitmapViewportCount = $bitmapViewportCount" +
                "\n, isHighQuality = ${t.isHighQuality}" +
                "\n, state = ${t.state}" +
                "\n, type = ${t.type}" +
                "\n, boundingRectF = $boundingRectF" +
                "\n, key = ${t.cacheKey()}"
        )
    }

    private fun updateLruOrder(slice: SliceInfo?) {
        slice ?: return
        // Reading the entry moves it to the most recently used position.
        get(slice.cacheKey())
    }

    /**
     * Slices whose isCanDisplay is false are filtered out first, so predicate never sees them.
     */
    fun findAllScaleSliceList(predicate: (SliceInfo) -> Boolean): List<SliceInfo> {
        return snapshot().values.filter {
            it.isCanDisplay
        }.filter {
            predicate(it)
        }
    }

    fun findAllScaleSliceList(newInfo: SliceInfo): List<SliceInfo> {
        return findAllScaleSliceList {
            it.isSamePage(newInfo)
        }
    }

    /**
     * Picks the smallest same-page scale at or above the requested one, or else the largest scale
     * below it. With cached scales 0.5, 1.0 and 2.0, a request at 1.5 or 3.0 returns 2.0 and a
     * request at 0.25 returns 0.5. The result is null only if no same-page slice can be displayed.
     */
    fun findDisplayCache(newInfo: SliceInfo): SliceInfo? {
        val sortedList = findAllScaleSliceList(newInfo).sortedBy {
            it.boxInfo.actualScale
        }
        val result = sortedList.firstOrNull { cached ->
            cached.boxInfo.actualScale >= newInfo.boxInfo.actualScale
        } ?: sortedList.lastOrNull { cached ->
            cached.boxInfo.actualScale < newInfo.boxInfo.actualScale
        }
        // Reading the chosen entry again moves it back from the eviction end, so a slice that is
        // in use is not evicted next.
        updateLruOrder(result)
        return result
    }

    fun getSimpleDebugString(): String {
        var result = ""

        val maxViewportCount: Float = (1F * maxSize()) / sizeConfig.bytePerViewport
        val currentViewportCount: Float = (1F * size()) / sizeConfig.bytePerViewport
        result += "maxViewportCount = $maxViewportCount, currentViewportCount = $currentViewportCount\n"

        val viewportSize = sizeConfig.viewportSize
        result += ", viewportSize = $viewportSize\n"

        // Integer division truncates, so 1.5 MB in use prints as 1 MB.
        val maxSizeMB = maxSize() / 1024 / 1024
        val sizeMB = size() / 1024 / 1024
        result += ", maxSize = $maxSizeMB MB\n"
        result += ", currentSize = $sizeMB MB\n"

        val currentCount = snapshot().size
        result += ", currentCount = $currentCount"

        return result
    }

    override fun isValid(info: SliceInfo?): Boolean {
        return info?.safeBitmap?.bitmap.isValid()
    }

    /**
     * Allocates a bitmap of the requested size and config and clears it. The new SliceInfo is
     * marked NO_CACHE because it is not stored yet.
     */
    override fun create(width: Int, height: Int, config: Bitmap.Config): SliceInfo {
        val sliceInfo = SliceInfo()
        val bitmap = Bitmap.createBitmap(width, height, config)
        bitmap.clearBitmap()
        sliceInfo.safeBitmap = SafeBitmap.create(bitmap)
        sliceInfo.updateState(SliceInfo.State.NO_CACHE)
        return sliceInfo
    }

    fun resize(sizeConfig: SizeConfig) {
        this.sizeConfig = sizeConfig

        resize(sizeConfig.bitmapCacheMaxByteCount())
    }

    fun safeClearCacheIf(predicate: (SliceInfo) -> Boolean = { true }) {
        // Matching entries are taken from the snapshot and removed by key, and each removal goes
        // through entryRemoved. The default predicate clears everything.
        snapshot()
            .entries
            .asSequence()
            .filter {
                predicate(it.value)
            }
            .forEach {
                remove(it.key)
            }
    }

    /**
     * Saves the slices in list order and sorts each one into successList or failList by what
     * saveBitmapToCache returns.
     */
    fun saveBitmapListToCache(sliceList: List<SliceInfo>): SaveBitmapListResult {
        val result = com.vallezo.android.sdk.geometry.data.SaveBitmapListResult()

        if (sliceList.isEmpty()) {
            return result
        }

        for (slice in sliceList) {
            if (saveBitmapToCache(slice)) {
                result.successList.add(slice)
            } else {
                result.failList.add(slice)
            }
        }

        return result
    }

    fun saveBitmapToCache(slice: SliceInfo): Boolean {
        beforePut()

        // An invalid slice is rejected before any state change, so a failed save leaves its state
        // unchanged.
        if (!SliceKt.isValid(slice)) {
            debugSliceInfo(slice)
            Debug.w(this.toSimpleNameString(), "slice not valid, save fail!")
            return false
        }

        // The state is set before copy(), so the stored entry is made from the slice after it is
        // marked IN_CACHE.
        slice.updateState(SliceInfo.State.IN_CACHE)

        put(slice.cacheKey(), slice.copy())

        afterPut()

        return true
    }

    override fun cloneBitmapReference(t: SliceInfo): SliceInfo {
        // Only the bitmap carries over, duplicated by copyBitmap. Every other field of the clone
        // keeps its default, and its state is NO_CACHE.
        val clonedSliceInfo = SliceInfo()
        clonedSliceInfo.safeBitmap = t.safeBitmap.copyBitmap()
        clonedSliceInfo.updateState(SliceInfo.State.NO_CACHE)
        return clonedSliceInfo
    }

    override fun getBitmap(t: SliceInfo): Bitmap? {
        return t.safeBitmap.bitmap
    }

    override fun clearBitmap(t: SliceInfo) {
        t.safeBitmap.bitmap.clearBitmap()
    }

    override fun entryRemoved(evicted: Boolean, key: String?, oldValue: SliceInfo?, newValue: SliceInfo?) {
        // After the base handling runs, the removed slice is marked NO_CACHE and loses its bitmap.
        // This covers a replacement by put under the same key as well as an eviction.
        super.entryRemoved(evicted, key, oldValue, newValue)
        debugOnEntryRemoved(oldValue)

        oldValue?.updateState(SliceInfo.State.NO_CACHE)
        oldValue?.safeBitmap?.removeBitmap()
    }

    /**
     * Each entry is weighted by its bitmap's byte count, so the limit taken from
     * bitmapCacheMaxByteCount is a byte budget.
     */
    override fun sizeOf(key: String, value: SliceInfo): Int {
        return value.safeBitmap.bitmap.safelyByteCount()
    }
}
