/*
 * Implements BaseRenderNode by forwarding each member to an android.graphics.RenderNode created
 * with the given name. Ids, size, translation, recording, clipping and drawing all come from that
 * platform node, so recorded content can be moved or clipped without re-recording.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RenderNode

/**
 * Translation, position and clipping are all applied on the wrapped platform node.
 */
class GraphicsRenderNode(val name: String) : BaseRenderNode {
    private var renderNode: RenderNode = RenderNode(name)

    override val uniqueId: Long
        get() = renderNode.uniqueId

    override val width: Int
        get() = renderNode.width

    override val height: Int
        get() = renderNode.height

    override fun getTranslationX(): Float {
        return renderNode.translationX
    }

    override fun getTranslationY(): Float {
        return renderNode.translationY
    }

    override fun setTranslationX(translationX: Float) {
        renderNode.setTranslationX(translationX)
    }

    override fun setTranslationY(translationY: Float) {
        renderNode.setTranslationY(translationY)
    }

    override fun beginRecording(): Canvas {
        // The recording canvas takes its size from the node's position, so setPosition should come
        // first.
        return renderNode.beginRecording()
    }

    override fun endRecording(canvas: Canvas) {
        // The canvas argument is ignored; the platform node closes the recording it opened.
        renderNode.endRecording()
    }

    override fun hasDisplayList(): Boolean {
        return renderNode.hasDisplayList()
    }

    override fun discardDisplayList() {
        renderNode.discardDisplayList()
    }

    override fun drawRenderNode(canvas: Canvas) {
        // The target canvas must be hardware-accelerated to draw a platform node.
        canvas.drawRenderNode(renderNode)
    }

    override fun setPosition(rect: Rect) {
        renderNode.setPosition(rect)
    }

    override fun setClipToBounds(clipToBounds: Boolean) {
        renderNode.setClipToBounds(clipToBounds)
    }
}
