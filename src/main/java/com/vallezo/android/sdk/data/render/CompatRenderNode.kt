/*
 * Records drawing into a Picture sized by the last setPosition rectangle and replays it with its
 * own stored translation. RenderNodeWrapper uses it when the platform node type is not chosen.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect

import java.util.concurrent.atomic.AtomicLong

class CompatRenderNode(val id: String) : BaseRenderNode {
    /**
     * Ids come from a shared counter starting at 1, so each instance gets a distinct, increasing
     * id.
     */
    override val uniqueId = nextUniqueId.getAndIncrement()

    private var picture: Picture? = null

    private val nodeRect = Rect()

    private var translationX: Float = 0f

    private var translationY: Float = 0f

    override val width: Int
        get() = nodeRect.width()

    override val height: Int
        get() = nodeRect.height()

    override fun getTranslationX(): Float {
        return translationX
    }

    override fun getTranslationY(): Float {
        return translationY
    }

    override fun setTranslationX(translationX: Float) {
        this.translationX = translationX
    }

    override fun setTranslationY(translationY: Float) {
        this.translationY = translationY
    }

    /**
     * Drops any earlier recording first. The canvas size comes from nodeRect, so setPosition must
     * run before this or the picture is 0 by 0.
     */
    override fun beginRecording(): Canvas {
        discardDisplayList()
        picture = Picture()
        return picture!!.beginRecording(width, height)
    }

    fun destroy() {
        discardDisplayList()
    }

    override fun discardDisplayList() {
        picture = null
    }

    override fun drawRenderNode(canvas: Canvas) {
        // With no recording, nothing is drawn.
        val target = picture ?: return
        // Translation is applied only at replay, so moving the node needs no new recording.
        canvas.withTranslation(getTranslationX(), getTranslationY()) {
            drawPicture(target)
        }
    }

    /**
     * The canvas argument is unused; the picture ends its own recording.
     */
    override fun endRecording(canvas: Canvas) {
        picture?.endRecording()
    }

    override fun hasDisplayList(): Boolean {
        return picture != null
    }

    override fun setPosition(rect: Rect) {
        nodeRect.set(rect)
    }

    /**
     * Clipping has no effect on this implementation.
     */
    override fun setClipToBounds(clipToBounds: Boolean) {}

    companion object {
        private val nextUniqueId = AtomicLong(1)
    }
}
