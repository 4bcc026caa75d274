/*
 * Single entry point for node drawing that picks an implementation once, at construction, and
 * forwards every member to it. It uses GraphicsRenderNode when CompatibilityUtil reports an API
 * level above P, otherwise CompatRenderNode.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build

import com.vallezo.android.sdk.api.utils.CompatibilityUtil

class RenderNodeWrapper(val name: String) {
    /**
     * The choice is fixed for the wrapper's lifetime. Callers should not rely on setClipToBounds,
     * because the compat node ignores it.
     */
    private var renderNode = if (CompatibilityUtil.isApiLevelAbove(Build.VERSION_CODES.P)) {
        GraphicsRenderNode(name)
    } else {
        CompatRenderNode(name)
    }

    val uniqueId: Long
        get() = renderNode.uniqueId

    val width: Int
        get() = renderNode.width

    val height: Int
        get() = renderNode.height

    var translationX: Float
        get() = renderNode.getTranslationX()
        set(value) { renderNode.setTranslationX(value) }

    var translationY: Float
        get() = renderNode.getTranslationY()
        set(value) { renderNode.setTranslationY(value) }

    fun beginRecording(): Canvas {
        return renderNode.beginRecording()
    }

    /**
     * Pass the canvas returned by beginRecording.
     */
    fun endRecording(canvas: Canvas) {
        renderNode.endRecording(canvas)
    }

    fun hasDisplayList(): Boolean {
        return renderNode.hasDisplayList()
    }

    fun discardDisplayList() {
        renderNode.discardDisplayList()
    }

    fun drawRenderNode(canvas: Canvas) {
        renderNode.drawRenderNode(canvas)
    }

    fun setPosition(rect: Rect) {
        renderNode.setPosition(rect)
    }

    fun setClipToBounds(clipToBounds: Boolean) {
        renderNode.setClipToBounds(clipToBounds)
    }
}
