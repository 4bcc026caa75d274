/*
 * Holds one box's layout state: its rectangle in page units with and without margins, its
 * displayed rectangle and scale, its rotation and its optional content and note child boxes. The
 * scaleToViewport methods and setScale derive box and actualScale from originRectFWithMargin, then
 * push the new geometry into the children through updateChildrenDisplayRectF. updateVisibleRect
 * must run after any of these, because it projects box into viewport coordinates and then places
 * each child inside that projected rectangle. Crop handling rewrites originRectFWithMargin from a
 * crop rect stored in extraInfo, and rotation remaps all rectangles together and returns the
 * matrix it used.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.base.lite.extension.rotate
import com.vallezo.android.sdk.base.lite.extension.rotatedSize
import com.vallezo.android.sdk.base.utils.Debug
import com.vallezo.android.sdk.extension.inset
import com.vallezo.android.sdk.extension.isNaN
import com.vallezo.android.sdk.extension.offsetToOrigin
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.extension.toZeroOriginRoundRectF
import com.vallezo.android.sdk.extension.verCheck
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.centerAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.hasHorizontalOverlapWith
import com.vallezo.android.sdk.geometry.extension.offsetToLeftTopFloor
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.scaleToPage
import com.vallezo.android.sdk.geometry.extension.scaleToPageWithAspectScaleCheck
import com.vallezo.android.sdk.geometry.extension.scaleToWidth
import com.vallezo.android.sdk.geometry.extension.translateCoordinates

/**
 * Represents information about a box on the screen, including its position, margins, and scaling details.
 */
class BoxInfo {
    var id: String = DEFAULT_ID

    var box: RectF = RectF()

    /**
     * Rectangle in page units without margins; the margin getters and the child layout read its
     * size.
     */
    var originRectF: RectF = RectF()

    /**
     * Rectangle in page units including margins; each scaling method starts from a copy of it and
     * returns early if it is empty.
     */
    var originRectFWithMargin: RectF = RectF()

    /**
     * Set only by updateVisibleRect; the child layout offsets from it.
     */
    var visibleRect: RectF = RectF()

    /**
     * Factor from page units to display units, set by the scaling methods and read when
     * positioning children and converting margins.
     */
    var actualScale: Float = 1f

    var scaleMode: ScaleMode = ScaleMode.ACTUAL_SCALE

    var align = ALIGN_CENTER

    var marginStyle: MarginStyle = MarginStyle()

    var rotation: Float = 0f

    var contentInfo: BoxInfo? = null
    fun hasCropRect(): Boolean = extraInfo?.hasContentCropRect() ?: false

    var noteInfo: BoxInfo? = null

    var extraInfo: BoxExtraInfo? = null

    constructor() : super()

    /**
     * Only id and box are taken from srcBox; scale, origin rects, children and extraInfo keep
     * their defaults, unlike copy().
     */
    constructor(srcBox: BoxInfo) {
        id = srcBox.id
        box.set(srcBox.box)
    }

    constructor(id: String, box: RectF) {
        this.id = id
        this.box.set(box)
    }

    constructor(id: String, left: Float, top: Float, right: Float, bottom: Float) {
        this.id = id
        this.box.set(left, top, right, bottom)
    }

    fun logNaNTrace() {
    }

    fun getIntersectRectF(anotherBox: BoxInfo): RectF {
        return box.copy().also { it.intersect(anotherBox.box) }
    }

    val debugString: String
        get() {
            return "id = " + id + ", scale = " + actualScale + ", originRectWithMargin = " +
                    originRectFWithMargin + ", box = " + box
        }

    val visibleDebugString: String
        get() {
            return "id = " + id + ", visibleRect = " + visibleRect + ", scale = " +
                    actualScale
        }

    val marginPixel: MarginPixel
        /**
         * Compute the relative margin pixels of the box.
         * @return MarginPixel instance with computed pixel margins.
         */
        get() {
            val pixelMargin = MarginPixel()
            // Margins are the gaps between the two origin rects, e.g. originRectF (10,20,110,220)
            // inside originRectFWithMargin (0,0,120,240) gives left 10, top 20, right 10, bottom
            // 20.
            pixelMargin.left = this.originRectF.left - this.originRectFWithMargin.left
            pixelMargin.top = this.originRectF.top - this.originRectFWithMargin.top
            pixelMargin.right = this.originRectFWithMargin.right - this.originRectF.right
            pixelMargin.bottom = this.originRectFWithMargin.bottom - this.originRectF.bottom
            return pixelMargin
        }

    val marginPercent: MarginPercent
        /**
         * Return the margin percent of the box.
         * @return The margin percent.
         */
        get() {
            return marginPixel.toMarginPercent(this.originRectF)
        }

    /**
     * Compute the relative margin display pixels of the box.
     * @return MarginPixel instance with computed pixel margins.
     */
    fun getMarginDisplayPixel(): MarginPixel {
        // marginPixel builds a new instance on each read, so scaling it here never touches stored
        // state.
        val pixel: MarginPixel = this.marginPixel
        pixel.scale(this.actualScale)
        return pixel
    }

    fun hasMargin(): Boolean {
        // RectF equality compares all four coordinates, so any difference on any side counts as a
        // margin.
        return originRectF != originRectFWithMargin
    }

    fun hasSameVisibility(boxInfo: BoxInfo): Boolean {
        // All three must match exactly, including float equality of the scale.
        return id == boxInfo.id && actualScale == boxInfo.actualScale && visibleRect == boxInfo.visibleRect
    }

    fun left(): Float {
        return this.box.left
    }

    fun top(): Float {
        return this.box.top
    }

    fun right(): Float {
        return this.box.right
    }

    fun bottom(): Float {
        return this.box.bottom
    }

    fun width(): Float {
        return this.box.width()
    }

    fun height(): Float {
        return this.box.height()
    }

    fun centerX(): Float {
        return this.box.centerX()
    }

    fun centerY(): Float {
        return this.box.centerY()
    }

    fun clearPageDisplayContentCropRect() {
        // Copies make the margin rect equal the content rect, so hasMargin() turns false and any
        // crop is dropped from the layout.
        this.originRectFWithMargin = this.originRectF.copy()
        this.box = this.originRectF.copy()
    }

    /**
     * Computes the display rect of the content, cropped by the margins of this box,
     * relative to the content's own top-left corner.
     */
    fun computeCroppedContentDisplayRect(): RectF {
        val contentInfo = this.contentInfo ?: return RectF()
        val marginPixel: MarginPixel = this.marginPixel
        // The result is in the content's own coordinates, so the copy is moved to the origin
        // before cropping.
        val croppedRect = contentInfo.box.copy()
        croppedRect.offsetTo(0f, 0f)
        if (marginPixel.isPadding()) {
            val scaleRatio = contentInfo.originRectF.copy().scaleToPage(originRectF)
            // The ratio is used as a divisor below, so zero, negative and NaN values leave the
            // uncropped rect in place.
            if (!(scaleRatio <= 0f) && !scaleRatio.isNaN()) {
                val contentScale = contentInfo.actualScale
                // Margins are in page units; dividing by the ratio turns them into content units
                // and the content scale into display units, e.g. left margin 10, ratio 2, scale
                // 1.5 puts the left edge at -7.5.
                croppedRect.offsetTo(
                    -marginPixel.left / scaleRatio * contentScale,
                    -marginPixel.top / scaleRatio * contentScale
                )
                // Clamping keeps the crop inside the content box, e.g. margin-rect width 100,
                // ratio 2, scale 1.5 gives 75, capped at the content box width.
                val croppedWidth = (originRectFWithMargin.width() / scaleRatio * contentInfo.actualScale)
                    .coerceIn(0f, contentInfo.box.width())
                val croppedHeight = (originRectFWithMargin.height() / scaleRatio * contentInfo.actualScale)
                    .coerceIn(0f, contentInfo.box.height())
                croppedRect.right = croppedRect.left + croppedWidth
                croppedRect.bottom = croppedRect.top + croppedHeight
            } else {
                Debug.w("computeCroppedContentDisplayRect", "Invalid scaleRatio: $scaleRatio")
            }
        }
        return croppedRect
    }

    fun translate(origin: BoxInfo): BoxInfo {
        // Makes the box relative to origin's top-left corner while keeping its size, e.g. left 50
        // with origin left 20 becomes 30.
        val left = this.left() - origin.left()
        val top = this.top() - origin.top()
        this.box.set(left, top, left + this.width(), top + this.height())
        return this
    }

    fun intersect(anotherBox: BoxInfo): Boolean {
        return RectF.intersects(box, anotherBox.box)
    }

    fun isVisibleIntersectHeight(anotherBox: BoxInfo): Boolean {
        val intersectRect = box.copy()
        // RectF.intersect returns false on no overlap; a shared edge or a sliver under 1 pixel
        // high also counts as not visible.
        return intersectRect.intersect(anotherBox.box) && intersectRect.height() >= 1f
    }

    fun isVisibleIntersectWidth(anotherBox: BoxInfo): Boolean {
        val intersectRect = box.copy()
        return intersectRect.intersect(anotherBox.box) && intersectRect.width() >= 1f
    }

    fun isNaNBox(): Boolean {
        return this.actualScale.isNaN() || this.box.isNaN()
    }

    fun offset(dx: Float, dy: Float) {
        // NaN deltas are ignored so a single bad value cannot poison the box coordinates.
        if (dx.isNaN() || dy.isNaN()) {
            logNaNTrace()
            return
        }
        this.box.offset(dx, dy)
    }

    fun offsetTo(newLeft: Float, newTop: Float) {
        if (newLeft.isNaN() || newTop.isNaN()) {
            logNaNTrace()
            return
        }
        this.box.offsetTo(newLeft, newTop)
    }

    fun offsetToOrigin() {
        offsetTo(0f, 0f)
        // Children are placed relative to box.left and box.top, so they must be recomputed after
        // the move.
        updateChildrenDisplayRectF()
    }

    fun moveTo(left: Float, top: Float) {
        // Unlike offsetTo, neither the NaN check nor the child update runs here.
        this.box.offsetTo(left, top)
    }

    fun moveToBottom(bottom: Float) {
        this.box.set(this.left(), bottom - this.height(), this.right(), bottom)
    }

    fun moveToRight(right: Float) {
        this.box.set(right - this.width(), this.top(), right, this.bottom())
    }

    fun horCheck(anotherBox: BoxInfo, TH: Float = 0f): Int {
        // Returns 0 when the boxes overlap horizontally with tolerance TH, 1 when this box lies
        // wholly right of the other, otherwise -1.
        if (this.box.hasHorizontalOverlapWith(anotherBox.box, TH)) {
            return 0
        }

        if (this.left() > anotherBox.right()) {
            return 1
        }

        return -1
    }

    fun verCheck(anotherBox: BoxInfo, tolerance: Float = 0f): Int {
        return this.box.verCheck(anotherBox.box, tolerance)
    }

    /**
     * Rects get fresh instances and the child boxes are copied recursively, so moving the copy
     * leaves this box and its children unchanged.
     */
    fun copy(): BoxInfo {
        val boxInfo = BoxInfo()
        boxInfo.id = id
        boxInfo.box = RectF(box)
        boxInfo.noteInfo = noteInfo?.copy()
        boxInfo.contentInfo = contentInfo?.copy()
        boxInfo.originRectF = RectF(originRectF)
        boxInfo.originRectFWithMargin = RectF(originRectFWithMargin)
        boxInfo.visibleRect = RectF(visibleRect)
        boxInfo.actualScale = actualScale
        boxInfo.scaleMode = scaleMode
        boxInfo.align = align
        boxInfo.marginStyle = marginStyle.copy()
        boxInfo.extraInfo = BoxExtraInfoKt.copyOrNull(extraInfo)
        boxInfo.rotation = rotation
        return boxInfo
    }

    /**
     * Must follow any change of box or actualScale, since both children derive their box and scale
     * from them.
     */
    fun updateChildrenDisplayRectF() {
        contentInfo?.let { this.updateChildDisplayRectF(it) }
        noteInfo?.let { this.updateChildDisplayRectF(it) }
    }

    fun scaleToViewportWithAspectScaleCheck(viewport: RectF, alignToOrigin: Boolean = true) {
        // An empty source rect leaves box and actualScale as they were.
        if (originRectFWithMargin.isEmpty) {
            return
        }
        // The scaling works on a copy so originRectFWithMargin stays in page units for later
        // calls.
        val rect = RectF(originRectFWithMargin)
        // The factor returned by the fit becomes actualScale, which the children then reuse.
        actualScale = rect.scaleToPageWithAspectScaleCheck(viewport)
        if (alignToOrigin) {
            rect.alignOrigin(viewport)
        }
        box = rect
        updateChildrenDisplayRectF()
    }

    /**
     * Same flow as scaleToViewportWithAspectScaleCheck but with scaleToPage for the factor.
     */
    fun scaleToViewport(viewport: RectF, alignToOrigin: Boolean = true) {
        if (originRectFWithMargin.isEmpty) {
            return
        }
        val rect = RectF(originRectFWithMargin)
        actualScale = rect.scaleToPage(viewport)

        if (alignToOrigin) {
            rect.alignOrigin(viewport)
        }
        box = rect
        updateChildrenDisplayRectF()
    }

    /**
     * Same flow again, with the factor taken from scaleToWidth.
     */
    fun scaleToViewportWidth(
        viewport: RectF,
        alignToOrigin: Boolean = true,
    ) {
        if (originRectFWithMargin.isEmpty) {
            return
        }
        val rect = RectF(originRectFWithMargin)
        actualScale = rect.scaleToWidth(viewport)
        if (alignToOrigin) {
            rect.alignOrigin(viewport)
        }
        box = rect
        updateChildrenDisplayRectF()
    }

    /**
     * Scale to fit the viewport depending on [scaleMode].
     *
     * @param viewportSizeRect The viewport of the view.
     */
    fun scaleToViewportWithScaleMode(viewportSizeRect: RectF, alignToOrigin: Boolean = true) {
        when (scaleMode) {
            // ACTUAL_SCALE and SCALE_TO_VIEWPORT both take the aspect-checked fit here.
            ScaleMode.ACTUAL_SCALE -> scaleToViewportWithAspectScaleCheck(viewportSizeRect, alignToOrigin)
            ScaleMode.SCALE_TO_VIEWPORT -> scaleToViewportWithAspectScaleCheck(viewportSizeRect, alignToOrigin)
            ScaleMode.SCALE_TO_VIEWPORT_WIDTH -> scaleToViewportWidth(viewportSizeRect, alignToOrigin)
        }
    }

    fun setScale(actualScale: Float) {
        // Infinite or NaN scales are logged and ignored, leaving the previous layout intact.
        if (actualScale.isInfinite() || actualScale.isNaN()) {
            Debug.w(this.toSimpleNameString(), "scale exception, $actualScale")
            return
        }
        if (originRectFWithMargin.isEmpty) {
            return
        }
        this.actualScale = actualScale
        val rect = RectF(originRectFWithMargin)
        rect.scaleRect(actualScale)
        // Unlike the viewport methods, the scaled box is always placed at (0,0) without alignment.
        rect.offsetTo(0f, 0f)
        box = rect
        updateChildrenDisplayRectF()
    }

    fun setScale(args: BoxInfoScaleArgs) {
        // scaleMode is stored before the branch so later calls to scaleToViewportWithScaleMode use
        // the same mode.
        this.scaleMode = args.scaleMode
        when (args.scaleMode) {
            ScaleMode.ACTUAL_SCALE -> setScale(args.scale)
            ScaleMode.SCALE_TO_VIEWPORT_WIDTH -> {
                // The fit runs first because it writes the fit factor to actualScale, which the
                // next line reads; e.g. fit 0.5 and display scale 2 end at setScale(1.0).
                scaleToViewportWidth(args.viewportSizeRect)
                setScale(args.currentDisplayScale * actualScale)
            }
            ScaleMode.SCALE_TO_VIEWPORT -> {
                scaleToViewportWithAspectScaleCheck(args.viewportSizeRect)
                setScale(args.currentDisplayScale * actualScale)
            }
        }
    }

    fun isPageContentCropRectChanged(cropOriginRect: RectF): Boolean {
        // Also true when extraInfo is null, as no crop rect is then stored.
        return cropOriginRect != extraInfo?.contentCropRect
    }

    fun updatePageContentCropRect(cropOriginRect: RectF) {
        val contentInfo = this.contentInfo ?: return
        val contentOriginRect = contentInfo.originRectF ?: return
        // Factor that maps content coordinates onto this page's origin rect, used to bring the
        // crop rect into page units.
        val pageContentToPageScale = contentOriginRect.copy().scaleToPage(this.originRectF)
        val croppedRectFWithMargin = cropOriginRect.copy()
        croppedRectFWithMargin.scaleRect(pageContentToPageScale)
        // The scaled crop rect replaces the margin rect, so later scaling and the margin getters
        // all work on the cropped area.
        this.originRectFWithMargin = croppedRectFWithMargin
        this.box = croppedRectFWithMargin.copy()
        // Without extraInfo the geometry still changes but the crop rect is not remembered.
        this.extraInfo?.contentCropRect = cropOriginRect.copy()
    }

    fun applyCropRectIfExists() {
        // A missing or empty crop rect leaves the layout unchanged.
        val pageCropRect = this.extraInfo?.contentCropRect?.takeIf { !it.isEmpty } ?: return
        updatePageContentCropRect(pageCropRect)
    }

    fun updatePageMarginWithScaleMode(scaleMode: ScaleMode) {
        when (scaleMode) {
            ScaleMode.SCALE_TO_VIEWPORT -> applyCropRectIfExists()
            ScaleMode.SCALE_TO_VIEWPORT_WIDTH -> applyCropRectIfExists()
            // Actual scale shows the whole page, so the crop is removed rather than reapplied.
            ScaleMode.ACTUAL_SCALE -> clearPageDisplayContentCropRect()
        }
    }

    fun getScaledRectWithMargin(): RectF {
        if (originRectFWithMargin.isEmpty) {
            return RectF()
        }
        // Unlike setScale, the rect keeps its scaled position instead of moving to (0,0).
        val result = originRectFWithMargin.copy()
        result.scaleRect(actualScale)
        return result
    }

    fun getActualScaleOfScaleToPageWithAspectScaleCheck(viewport: RectF): Float {
        val localViewPort = viewport.copy()
        // Moving the viewport to the origin makes the fit factor depend only on its size.
        localViewPort.offsetTo(0f, 0f)
        val copiedOriginRectFWithMargin = RectF(originRectFWithMargin)
        return copiedOriginRectFWithMargin.scaleToPageWithAspectScaleCheck(localViewPort)
    }

    fun displayScale(viewport: RectF): Float {
        // Current scale relative to the fit scale, e.g. actualScale 1.0 with a fit factor of 0.5
        // gives 2.0.
        return actualScale / getActualScaleOfScaleToPageWithAspectScaleCheck(viewport)
    }

    fun toZeroOriginRoundRectF(): RectF {
        return box.toZeroOriginRoundRectF()
    }

    private fun updateChildInfoVisibleRect(childInfo: BoxInfo) {
        val childRectFWithMargin = RectF()
        val marginPixel: MarginPixel = this.marginPixel
        // The child area sits inside the parent's visible rect, inset by scaled margins, e.g.
        // visible left 100, margin 10, scale 2 gives 120.
        childRectFWithMargin.left = this.visibleRect.left + marginPixel.left * actualScale
        childRectFWithMargin.top = this.visibleRect.top + marginPixel.top * actualScale
        // Size follows the unmargined page, e.g. width 300 at scale 2 ends the area at 120 + 600 =
        // 720.
        childRectFWithMargin.right = childRectFWithMargin.left + this.originRectF.width() * actualScale
        childRectFWithMargin.bottom = childRectFWithMargin.top + this.originRectF.height() * actualScale
        val childRect2 = childInfo.box.copy()
        // The child's displayed rect is centered in that area rather than stretched to it.
        childRect2.centerAlign(childRectFWithMargin)
        childInfo.visibleRect = childRect2
    }

    /**
     * Update the rect and scale of the child BoxInfo content.
     * @param childInfo ContentInfo.
     */
    private fun updateChildDisplayRectF(childInfo: BoxInfo) {
        val marginPixel: MarginPixel = this.marginPixel
        // A child with the same origin rect as the parent shares its scale and is placed by
        // shifting past the margins, scaling, then moving to box's corner.
        if (this.originRectF == childInfo.originRectF) {
            childInfo.actualScale = this.actualScale
            val childRect = childInfo.originRectF.copy()
            childRect.offset(marginPixel.left, marginPixel.top)
            childRect.scaleRect(actualScale)
            childRect.offset(this.box.left, this.box.top)
            childInfo.box = childRect
            return
        }
        val parentRectWithMargin = RectF()
        // Otherwise the area inside the margins is built in display units, e.g. margins 10/5 at
        // scale 2 over a 300x400 page give (20,10,620,810).
        parentRectWithMargin.left = marginPixel.left * this.actualScale
        parentRectWithMargin.top = marginPixel.top * this.actualScale
        parentRectWithMargin.right = parentRectWithMargin.left + this.originRectF.width() * actualScale
        parentRectWithMargin.bottom = parentRectWithMargin.top + this.originRectF.height() * actualScale
        val childRect2 = childInfo.originRectF.copy()
        // The child is fitted into that area and the fit factor becomes the child's own scale.
        val contentTo = childRect2.scaleToPage(parentRectWithMargin)
        childRect2.offset(this.box.left, this.box.top)
        childInfo.actualScale = contentTo
        childInfo.box = childRect2
    }

    fun updateVisibleRect(viewport: RectF) {
        // Starts from box and converts it into viewport coordinates, floored on its left-top
        // corner.
        this.visibleRect.set(this.box)
        this.visibleRect.translateCoordinates(viewport)
        visibleRect.offsetToLeftTopFloor()
        // Children run after the parent's visibleRect is final, because they are laid out inside
        // it.
        this.contentInfo?.let { updateChildInfoVisibleRect(it) }
        this.noteInfo?.let { updateChildInfoVisibleRect(it) }
        this.extraInfo?.updateVisibleTimeStamp()
    }

    /**
     * Checks if the current box is at the specified edge of a given bounding rectangle.
     * @param edge The edge to check, specified as a ScrollEdge enum value (TOP, BOTTOM, LEFT, or RIGHT).
     * @param boundingRect The bounding rectangle to check against.
     * @return `true` if the current box is at the specified edge of the bounding rectangle, `false` otherwise.
     */
    fun isAtEdge(edge: ScrollEdge, boundingRect: RectF): Boolean {
        return when (edge) {
            // Comparisons are inclusive, so a box flush with the edge counts as being at it.
            ScrollEdge.TOP -> box.top <= boundingRect.top
            ScrollEdge.BOTTOM -> box.bottom >= boundingRect.bottom
            ScrollEdge.LEFT -> box.left <= boundingRect.left
            ScrollEdge.RIGHT -> box.right >= boundingRect.right
        }
    }

    /**
     * Boxes without cell info act as cell 0, so cellKey falls back to "0-0".
     */
    fun columnIndex(): Int = extraInfo?.boxCellInfo?.columnIndex ?: 0
    fun rowIndex(): Int = extraInfo?.boxCellInfo?.rowIndex ?: 0
    val cellKey: String get() = "${rowIndex()}-${columnIndex()}"
    val cellInfoCopy: BoxCellInfo get() = extraInfo?.boxCellInfo?.copy() ?: BoxCellInfo()
    val cellOriginRectFCopy: RectF get() = originRectF.copy().apply {
        // Moves the origin rect to its grid cell, e.g. a 100x200 rect at column 2, row 1 moves to
        // (200,200).
        this.offsetTo(originRectF.width() * columnIndex(), originRectF.height() * rowIndex())
    }

    companion object {
        const val DEFAULT_ID = "0"
        const val ALIGN_LEFT = 1
        const val ALIGN_CENTER = 2
        const val ALIGN_RIGHT = 3

        fun BoxInfo.getCrossPageMatrix(crossBoxInfo: BoxInfo): Matrix {
            // Top distance between the two margin-inset display boxes, divided by the cross box's
            // scale to get unscaled units, e.g. 50 - 30 at scale 2 gives 10.
            val marginDeltaTop = this.box.copy()
                .also { it.inset(this.getMarginDisplayPixel()) }
                .let { crossSrcRect ->
                    val crossPageMarginRect = crossBoxInfo.box.copy()
                        .also { it.inset(crossBoxInfo.getMarginDisplayPixel()) }
                    val diffMarginTop = crossSrcRect.top - crossPageMarginRect.top
                    diffMarginTop / crossBoxInfo.actualScale
                }

            // Same derivation for the left edge.
            val marginDeltaLeft = this.box.copy()
                .also { it.inset(this.getMarginDisplayPixel()) }
                .let { crossSrcRect ->
                    val crossPageMargin =
                        crossBoxInfo.box.copy()
                            .also { it.inset(crossBoxInfo.getMarginDisplayPixel()) }
                    val diffMarginLeft = crossSrcRect.left - crossPageMargin.left
                    diffMarginLeft / crossBoxInfo.actualScale
                }
            return Matrix().also { it.postTranslate(marginDeltaLeft, marginDeltaTop) }
        }

        /**
         * Calculate the target rotation angle after applying a delta rotation to the current rotation of the box.
         *
         * @param deltaRotation The angle by which the current rotation of the box is adjusted.
         * @return The target rotation angle in degrees.
         */
        fun BoxInfo.getTargetRotation(deltaRotation: Float): Float {
            // Adding 360 keeps Kotlin's remainder non-negative for small negative sums, e.g. 0
            // with -90 gives 270 and 270 with 180 gives 90.
            return (360f + this.rotation + deltaRotation) % 360f
        }

        fun BoxInfo.getRotatedMatrix(): Matrix {
            // rotate changes its receiver, so the work is done on a copy and this box stays as it
            // is.
            val originBoxInfo = this.copy()
            originBoxInfo.rotate(-this.rotation)
            // Undoing the current rotation first means the returned matrix is the one that goes
            // from the unrotated layout to the present one.
            return originBoxInfo.rotate(this.rotation)
        }

        /**
         * Rotate the box by the given angle in degree.
         *
         * The matrix rotates around the center of the rotated origin rect and then
         * moves the result so that its top-left corner is at the origin.
         *
         * @param rotationDegree The angle to rotate the box in degrees.
         */
        fun BoxInfo.rotate(rotationDegree: Float): Matrix {
            val targetRotation = this.getTargetRotation(rotationDegree)

            val rotatedOriginRect = this.originRectF.copy()
            // This uses the RectF rotate extension, not this BoxInfo rotate.
            rotatedOriginRect.rotate(rotationDegree)

            val left = rotatedOriginRect.left
            val top = rotatedOriginRect.top
            val matrix = Matrix()
            // Rotating about the rotated rect's center and then translating by its left-top corner
            // gives the matrix applied to the margin rect.
            matrix.postRotate(rotationDegree, rotatedOriginRect.centerX(), rotatedOriginRect.centerY())
            matrix.postTranslate(-left, -top)

            // The unmargined rect is stored at the origin, while the margin rect is mapped through
            // the same matrix so its margins rotate with it.
            this.originRectF = rotatedOriginRect.copy().offsetToOrigin()
            this.originRectFWithMargin = this.originRectFWithMargin.copy().also(matrix::mapRect)
            val scaledBox = this.originRectFWithMargin.copy()
            // box is rebuilt from the rotated margin rect at the current scale without calling
            // updateChildrenDisplayRectF; the children are set directly below.
            scaledBox.scaleRect(this.actualScale)
            this.box = scaledBox
            this.rotation = targetRotation

            this.noteInfo?.apply {
                this.rotation = targetRotation
                // The note child mirrors the parent's origin rect and display box exactly.
                this.originRectF = this@rotate.originRectF.copy()
                this.box = this@rotate.box.copy()
            }

            this.contentInfo?.apply {
                this.rotation = targetRotation
                // The content child keeps its own scale and takes the result of rotatedSize of its
                // own origin rect.
                this.originRectF = this.originRectF.rotatedSize(rotationDegree)
                val contentBox = this.originRectF.copy()
                contentBox.scaleRect(this.actualScale)
                this.box = contentBox
            }

            return matrix
        }
    }
}
