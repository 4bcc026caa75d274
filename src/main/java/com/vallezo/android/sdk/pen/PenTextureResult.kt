/*
 * Turns a native PenInk's flat x/y point array and bitmap array into positioned bitmaps plus one
 * bounding rectangle, then draws them. buildFromInkArray walks the points two at a time and pairs
 * each pair with a bitmap. It widens the rect to cover every placed bitmap. draw then paints each
 * bitmap at its stored offset, and append returns null whatever result it is given.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.vallezo.android.sdk.pennative.PenInk
import java.util.ArrayList

class PenTextureResult(
    val textures: List<PenTextureInk>,
    rect: RectF
) : PenResult(rect) {

    /**
     * Bitmaps are painted in list order with one shared paint, so a later bitmap covers an earlier
     * one where they overlap.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        val textureIterator: Iterator<PenTextureInk> = textures.iterator()
        while (textureIterator.hasNext()) {
            val textureInk: PenTextureInk = textureIterator.next()
            canvas.drawBitmap(textureInk.bitmap, textureInk.x, textureInk.y, paint)
        }
    }

    public override fun append(result: PenResult): PenResult? {
        return null
    }

    companion object {

        fun buildFromInkArray(ink: PenInk?): PenTextureResult? {
            if (ink == null) {
                return null
            }

            val textures: ArrayList<PenTextureInk> = ArrayList<PenTextureInk>()
            var rect: RectF? = null

            // points holds x/y pairs; the pair at index i positions bitmap i / 2
            val stepRange: IntProgression = (0 until ink.points.size) step 2
            val first: Int = stepRange.first
            val last: Int = stepRange.last
            val step: Int = stepRange.step
            // For empty points the range is first 0, last -1, so this guard is false, nothing is
            // added and null is returned.
            if (((step > 0) && (first <= last)) || ((step < 0) && (last <= first))) {
                var i: Int = first
                while (true) {

                    val bitmapIndex: Int = i / 2
                    // Pairs without a bitmap are skipped: 6 floats and 2 bitmaps give i = 0, 2, 4
                    // and bitmap indexes 0, 1, 2, so the third pair is dropped.
                    if (bitmapIndex < ink.bitmaps.size) {
                        val bitmap: Bitmap = ink.bitmaps[bitmapIndex]
                        val x: Float = ink.points[i]
                        val y: Float = ink.points[i + 1]
                        textures.add(PenTextureInk(x, y, bitmap))
                        if (rect == null) {
                            // The first bitmap seeds the bounds: a 10x20 bitmap at (5,5) gives
                            // (5,5,15,25), and a second 10x20 at (0,30) then widens it to
                            // (0,5,15,50).
                            rect = RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight())
                        }
                        rect.union(x, y)
                        rect.union(x + bitmap.getWidth(), y + bitmap.getHeight())
                    }

                    if (i == last) {
                        break
                    }
                    i += step
                }
            }

            // A null rect means no pair got a bitmap, so callers get null instead of an empty
            // result.
            if (rect == null) {
                return null
            }
            return PenTextureResult(textures, rect)
        }
    }
}
