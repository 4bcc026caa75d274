/*
 * Describes one rectangular slice of a page (content, note or content note): its rect in page
 * space at scale 1, a matrix mapping slice coordinates into page display coordinates, a bitmap and
 * a render state. The factories build a slice whose display matrix is a pure translation by the
 * slice's page origin, and stamp it with a cache key. toScaleSliceInfo rebuilds that matrix for
 * another scale. getSliceRectF and getPageRectF invert it to bring dirty display rects back into
 * slice and page space. The updateBitmapDirtyRect overloads use those rects to paste freshly
 * rendered pixels into an existing bitmap, and the state is changed only through updateState.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.vallezo.android.sdk.data.Copier
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.extension.boundingRectF
import com.vallezo.android.sdk.extension.isValid
import com.vallezo.android.sdk.extension.drawBitmapFloorLeftTop
import com.vallezo.android.sdk.extension.copy
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.invertMatrix
import com.vallezo.android.sdk.extension.isNullOrEmpty
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.translateCoordinates
import com.vallezo.android.sdk.geometry.extension.scaleToPage
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.utils.MathUtilsKt

class SliceInfo : Copier<SliceInfo> {

    companion object {
        /**
         * Added to the right and bottom in getPageRectF so that flooring left/top and float error
         * do not cut off the last pixel row or column; intersect then clamps the grown rect back
         * to the slice.
         */
        private const val DIRTY_RECT_EXPAND_RIGHT_BOTTOM = 2f

        /**
         * The key is prefixed with virtualPageId, so the same slice data on two virtual pages gets
         * different keys. The display matrix only translates: a rect starting at (100, 200) gives
         * translate(100, 200).
         */
        fun createContent(virtualPageId: String,
                          boxInfo: BoxInfo,
                          dataPath: String,
                          rectFInPage: RectF): SliceInfo {
            val sliceInfo = SliceInfo()
            sliceInfo.type = Type.CONTENT
            sliceInfo.dataPath = dataPath
            sliceInfo.boxInfo = boxInfo
            sliceInfo.sliceRectFInPage = rectFInPage

            val displayMatrix = Matrix()
            displayMatrix.postTranslate(rectFInPage.left, rectFInPage.top)
            sliceInfo.pageDisplayMatrix = displayMatrix
            sliceInfo.cacheKey = virtualPageId + "_" + sliceInfo.generateCacheKey()
            return sliceInfo
        }

        /**
         * Note slices keep an empty dataPath and get no page id prefix, so their key rests on
         * type, box id, scale and rect.
         */
        fun createNote(boxInfo: BoxInfo,
                       rectFInPage: RectF): SliceInfo {
            val sliceInfo = SliceInfo()
            sliceInfo.type = Type.NOTE
            sliceInfo.dataPath = String()
            sliceInfo.boxInfo = boxInfo
            sliceInfo.sliceRectFInPage = rectFInPage

            val displayMatrix = Matrix()
            displayMatrix.postTranslate(rectFInPage.left, rectFInPage.top)
            sliceInfo.pageDisplayMatrix = displayMatrix
            sliceInfo.cacheKey = sliceInfo.generateCacheKey()
            return sliceInfo
        }

        fun createContentNote(boxInfo: BoxInfo,
                              rectFInPage: RectF): SliceInfo {
            // The key is rebuilt after the type change because generateCacheKey starts with the
            // type; keeping the one from createNote would leave NOTE in it.
            val sliceInfo = createNote(boxInfo, rectFInPage)
            sliceInfo.type = Type.CONTENT_NOTE
            sliceInfo.cacheKey = sliceInfo.generateCacheKey()
            return sliceInfo
        }
    }

    enum class Type {
        CONTENT, CONTENT_NOTE, NOTE
    }

    /**
     * Slice type.
     */
    var type: Type = Type.CONTENT
        private set

    /**
     * Data path of the slice.
     */
    var dataPath: String = String()
        private set

    /**
     * Bounding information corresponding to slices.
     */
    var boxInfo: BoxInfo = BoxInfo()
        private set

    /**
     * Slice rect in page when scale is 1.
     */
    var sliceRectFInPage: RectF = RectF()
        private set

    /**
     * Publicly writable and may be empty, in which case cacheKey() generates it on first call.
     */
    var cacheKey: String = String()

    enum class State {
        // slice has no bitmap.
        NO_CACHE,
        RENDERING,
        IN_CACHE,
        DISPLAY
    }

    var state: State = State.NO_CACHE
        private set

    var safeBitmap: SafeBitmap = SafeBitmap()
    var pageDisplayMatrix: Matrix = Matrix()
    /**
     * Only the last entry is read here, through lastVerifyId, which gives "" for an empty list.
     */
    var verifyIdList: MutableList<String> = mutableListOf()
    /**
     * Chooses which matrix computeRenderContentMatrix builds.
     */
    var isHighQuality: Boolean = false

    /**
     * Returns the cache key, generating it first if it is still empty.
     */
    fun cacheKey(): String {
        if (cacheKey.isEmpty()) {
            cacheKey = generateCacheKey()
        }
        return cacheKey
    }

    /**
     * Gives the matrix for drawing the content slice into this slice: the high quality path only
     * translates, while the normal path also scales the content bitmap.
     */
    fun computeRenderContentMatrix(dirtySliceRectFInPage: RectF,
                                   contentSlice: SliceInfo): Matrix {
        return if (!isHighQuality) {
            pageNormalMatrix(dirtySliceRectFInPage, contentSlice)
        } else {
            pageHighQualityMatrix(dirtySliceRectFInPage, contentSlice)
        }
    }

    /**
     * Writes the box into this slice's existing BoxInfo object, which the factories store by
     * reference, so every holder of that BoxInfo sees the new box.
     */
    fun copyDisplayData(info: SliceInfo) {
        boxInfo.box = info.boxInfo.box.copy()
        pageDisplayMatrix = info.pageDisplayMatrix.copy()
    }

    /**
     * Key format is type-dataPath-boxId-actualScale-rect, e.g.
     * "NOTE--id-1.0-[0.0,0.0][512.0,512.0]". State, bitmap and matrix are not part of it.
     */
    fun generateCacheKey(): String {
        return StringBuilder().append(type)
                .append("-")
                .append(dataPath)
                .append("-")
                .append(boxInfo.id)
                .append("-")
                .append(boxInfo.actualScale)
                .append("-")
                .append(sliceRectFInPage.toShortString())
                .toString()
    }

    /**
     * Keeps the box size but moves its top-left to the negated slice origin: a slice at (100, 50)
     * puts the box at (-100, -50).
     */
    val displayRectF: RectF
        get() {
            val rect = boxInfo.box.copy()
            return rect.apply { offsetTo(-sliceRectFInPage.left, -sliceRectFInPage.top) }
        }

    /**
     * An empty input yields an empty rect. Otherwise, with the matrix translate(100, 200) and
     * dirty (110.6, 205.2, 150, 240): slice space gives (10.6, 5.2, 50, 40), flooring the origin
     * gives (10, 5, 49.4, 39.8), page space gives (110, 205, 149.4, 239.8), and +2 gives (110,
     * 205, 151.4, 241.8). This is then clipped to the slice. If there is no overlap,
     * RectF.intersect leaves the rect unchanged.
     */
    fun getPageRectF(dirtyPageDisplayRectF: RectF, floatPrecisionOffset: Float = DIRTY_RECT_EXPAND_RIGHT_BOTTOM): RectF {
        if (dirtyPageDisplayRectF.isEmpty) {
            return RectF()
        }
        val contentRect = getSliceRectF(dirtyPageDisplayRectF)
        contentRect.offsetTo(contentRect.left.floor(), contentRect.top.floor())
        contentRect.offset(sliceRectFInPage.left, sliceRectFInPage.top)
        contentRect.right += floatPrecisionOffset
        contentRect.bottom += floatPrecisionOffset
        contentRect.intersect(sliceRectFInPage)
        return contentRect
    }

    /**
     * With scale s and translation t in the display matrix, a display x maps back to (x - t) / s.
     */
    fun getSliceRectF(pageDisplayRectF: RectF): RectF {
        val matrix = pageDisplayMatrix.invertMatrix()
        val sliceRect = pageDisplayRectF.copy()
        matrix.mapRect(sliceRect)
        return sliceRect
    }

    /**
     * Moves the slice rect so its top-left is its own negated origin: (100, 200, 356, 456) becomes
     * (-100, -200, 156, 256).
     */
    val sliceRenderDisplayRectF: RectF
        get() {
            val sliceRenderDisplayRectF = sliceRectFInPage.copy()
            sliceRenderDisplayRectF.offsetTo(-sliceRenderDisplayRectF.left, -sliceRenderDisplayRectF.top)
            return sliceRenderDisplayRectF
        }

    val visibleRectF: RectF
        get() {
            val rectF = sliceRectFInPage.copy()
            rectF.offsetTo(0f, 0f)
            return rectF
        }

    /**
     * Only slices holding a finished bitmap (IN_CACHE or DISPLAY) may be shown.
     */
    val isCanDisplay: Boolean
        get() = when(state) {
            SliceInfo.State.IN_CACHE, SliceInfo.State.DISPLAY -> { true }
            else -> { false }
        }

    /**
     * Drawing is only started from NO_CACHE, so a slice that is rendering or cached is not drawn
     * again.
     */
    val isCanDraw: Boolean
        get() = when(state) {
            SliceInfo.State.NO_CACHE -> { true }
            else -> { false }
        }

    fun isContainPageDisplayRect(dirtyPageDisplayRectF: RectF): Boolean {
        val sliceRectFInPageRect = getPageRectF(dirtyPageDisplayRectF)
        return sliceRectFInPage.contains(sliceRectFInPageRect)
    }

    fun isContainPageRectF(pageRectF: RectF): Boolean {
        return sliceRectFInPage.contains(pageRectF)
    }

    val isContent: Boolean
        get() = when (type) {
            SliceInfo.Type.CONTENT -> true
            else -> false
        }

    val isContentNote: Boolean
        get() = when (type) {
            SliceInfo.Type.CONTENT_NOTE -> true
            else -> false
        }

    /**
     * CONTENT_NOTE counts as a note too, so isNote and isContentNote can both be true.
     */
    val isNote: Boolean
        get() = when (type) {
            SliceInfo.Type.NOTE, SliceInfo.Type.CONTENT_NOTE -> true
            else -> false
        }

    val isRendering: Boolean
        get() = when (state) {
            SliceInfo.State.RENDERING -> true
            else -> false
        }

    fun isSameNotePageId(pageId: String): Boolean {
        return isNote && pageId == boxInfo.id
    }

    /**
     * Position is not compared; isSameRectInPage only checks that both slice rects scale by the
     * same ratio in width and height.
     */
    fun isSamePage(another: SliceInfo): Boolean {
        return type == another.type
                && dataPath == another.dataPath
                && boxInfo.id == another.boxInfo.id
                && isSameRectInPage(another)
    }

    fun lastVerifyId(): String {
        return verifyIdList.lastOrNull() ?: ""
    }

    /**
     * Example: display scale 2 over an own scale of 1 gives 2. This slice is changed and returned,
     * not copied, and boxInfo keeps its old scale, so later calls keep measuring from it.
     */
    fun toScaleSliceInfo(displayBoxInfo: BoxInfo): SliceInfo {
        val scale = displayBoxInfo.actualScale / this.boxInfo.actualScale
        updateDisplayMatrix(scale)
        return this
    }

    /**
     * isSuccess stays false unless both bitmaps are valid. A null or empty rect paints the whole
     * source at (0, 0). Otherwise the source goes to the dirty rect's floored slice-space origin,
     * clamped at 0, and the reported dirty rect is the source size placed there. SRC mode replaces
     * destination pixels, alpha included, instead of blending.
     */
    fun updateBitmapDirtyRect(new: SliceInfo, rectFInPage: RectF?): SliceBitmapUpdateResult {
        val result = SliceBitmapUpdateResult(this, false, rectFInPage?.copy())
        val sourceBitmap = new.safeBitmap.bitmap
        if (!sourceBitmap.isValid()) {
            return result
        }
        val targetDisplayBitmap = safeBitmap.bitmap
        if (!targetDisplayBitmap.isValid()) {
            return result
        }
        val paint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        }
        if (rectFInPage.isNullOrEmpty()) {
            Canvas(targetDisplayBitmap).drawBitmap(sourceBitmap, 0f, 0f, paint)
            result.isSuccess = true
        } else {
            val dirtySliceRect = getSliceRectF(rectFInPage!!)
            val dstLeft = maxOf(0f, dirtySliceRect.left.floor())
            val dstTop = maxOf(0f, dirtySliceRect.top.floor())
            Canvas(targetDisplayBitmap).drawBitmapFloorLeftTop(sourceBitmap, dstLeft, dstTop, paint)
            val dirtyBitmapRect = sourceBitmap.boundingRectF()
            dirtyBitmapRect.offsetTo(dstLeft, dstTop)
            result.dirtyBitmapRect = dirtyBitmapRect
            result.isSuccess = true
        }
        return result
    }

    /**
     * Unlike the other overload, a null or empty rect does nothing, and the floored origin is
     * multiplied by scale: a dirty slice left of 10.7 at scale 2 draws at x = 20.
     */
    fun updateBitmapDirtyRect(current: Bitmap,
                              newBitmap: Bitmap,
                              rectFInPage: RectF?,
                              scale: Float) {
        if (!newBitmap.isValid()) {
            return
        }
        val targetDisplayBitmap = current
        if (!targetDisplayBitmap.isValid()) {
            return
        }
        val paint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        }
        if (rectFInPage.isNullOrEmpty()) {
            return
        } else {
            val dirtySliceRect = getSliceRectF(rectFInPage!!)
            val dstLeft = maxOf(0f, dirtySliceRect.left.floor()) * scale
            val dstTop = maxOf(0f, dirtySliceRect.top.floor()) * scale
            Canvas(targetDisplayBitmap).drawBitmapFloorLeftTop(newBitmap, dstLeft, dstTop, paint)
        }
    }

    fun updateState(newState: SliceInfo.State) {
        this.state = newState
    }

    /**
     * State and cacheKey are carried over as they are, so the copy keeps the source's key without
     * regenerating it.
     */
    override fun copy(): SliceInfo {
        val target = SliceInfo()
        target.type = type
        target.dataPath = dataPath
        target.boxInfo = boxInfo.copy()
        target.sliceRectFInPage = sliceRectFInPage.copy()
        target.state = state
        target.safeBitmap = SafeBitmap.create(safeBitmap.bitmap)
        target.pageDisplayMatrix = pageDisplayMatrix.copy()
        target.verifyIdList = verifyIdList.copy().toMutableList()
        target.isHighQuality = this.isHighQuality
        target.cacheKey = cacheKey
        return target
    }

    /**
     * The content slice's page rect is shifted by the difference of the two box origins, then
     * placed relative to the dirty rect (the whole slice rect when the dirty rect is empty). Only
     * the top-left becomes a translation; no scale is applied.
     */
    private fun pageHighQualityMatrix(pageDisplayRectF: RectF, contentSlice: SliceInfo): Matrix {
        val normalSlice = contentSlice.boxInfo
        val highQualitySlice = this.boxInfo
        val deltaX = normalSlice.box.left - highQualitySlice.box.left
        val deltaY = normalSlice.box.top - highQualitySlice.box.top
        val normalSliceRectFInPage = contentSlice.sliceRectFInPage.copy()
        normalSliceRectFInPage.offset(deltaX, deltaY)
        val pageDepRectF = if (pageDisplayRectF.isEmpty) sliceRectFInPage.copy() else pageDisplayRectF.copy()
        val dirtyDisplayRect = normalSliceRectFInPage.copy()
        dirtyDisplayRect.translateCoordinates(pageDepRectF)
        val normalSliceMatrix = Matrix()
        normalSliceMatrix.postTranslate(dirtyDisplayRect.left, dirtyDisplayRect.top)
        return normalSliceMatrix
    }

    private fun pageNormalMatrix(pageDisplayRectF: RectF, contentSlice: SliceInfo): Matrix {
        val cacheBitmap  = contentSlice.safeBitmap.bitmap
        // Without a content bitmap there is nothing to map, so the identity matrix is returned.
        cacheBitmap ?: return Matrix()
        val contentDisplaySlice = contentSlice.boxInfo
        val contentSliceRectFInPage = contentSlice.sliceRectFInPage
        val noteDisplaySlice = this.boxInfo
        // offset to (0, 0)
        val dirtyDisplayRect = if (pageDisplayRectF.isEmpty) sliceRenderDisplayRectF else pageDisplayRectF.copy().apply {
            offsetTo(-this.left, -this.top)
        }
        // When the slice is larger than the note box in either dimension, the scale is measured
        // against the box instead of the slice rect.
        val isSliceTooLarge = sliceRectFInPage.width() > noteDisplaySlice.box.width() || sliceRectFInPage.height() > noteDisplaySlice.box.height()
        val scale = if(!isSliceTooLarge) {
            cacheBitmap.boundingRectF().scaleToPage(sliceRectFInPage)
        }else {
            cacheBitmap.boundingRectF().scaleToPage(noteDisplaySlice.box)
        }
        val offsetInPage = contentSliceRectFInPage.copy()
        offsetInPage.scaleRect(scale)
        dirtyDisplayRect.offset(offsetInPage.left, offsetInPage.top)
        // Shifts by the content box origin at the new scale, less the note box origin, so the
        // content lines up with the note box.
        val dx = contentDisplaySlice.box.left * scale - noteDisplaySlice.box.left
        val dy = contentDisplaySlice.box.top * scale - noteDisplaySlice.box.top
        val matrix = Matrix()
        // Scale is applied first and both translations after it, so the offsets are in scaled
        // display units.
        matrix.postScale(scale, scale)
        matrix.postTranslate(dirtyDisplayRect.left, dirtyDisplayRect.top)
        matrix.postTranslate(dx, dy)
        return matrix
    }

    /**
     * Compares the width ratio with the height ratio of the two slice rects. A zero-sized other
     * slice makes the ratios infinite or NaN.
     */
    private fun isSameRectInPage(another: SliceInfo): Boolean {
        val widthScale = sliceRectFInPage.width() / another.sliceRectFInPage.width()
        val heightScale = sliceRectFInPage.height() / another.sliceRectFInPage.height()
        return MathUtilsKt.areApproximatelyEqual(widthScale, heightScale)
    }

    /**
     * Points in slice space are scaled first, then moved to the slice origin after scaleRect,
     * replacing the factories' plain translation.
     */
    private fun updateDisplayMatrix(scale: Float) {
        val displayMatrix = Matrix()
        displayMatrix.postScale(scale, scale)
        val offsetRect = sliceRectFInPage.copy()
        offsetRect.scaleRect(scale)
        displayMatrix.postTranslate(offsetRect.left, offsetRect.top)
        this.pageDisplayMatrix = displayMatrix
    }
}
