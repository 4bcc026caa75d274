/*
 * Common contract for a recordable drawing node. Callers draw into the Canvas returned by
 * beginRecording, finish with endRecording, then replay the result onto another canvas with
 * drawRenderNode. Most setters default to no-ops.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect

interface BaseRenderNode {
    val uniqueId: Long
    val width: Int
    val height: Int

    fun getTranslationX(): Float
    fun getTranslationY(): Float

    fun setTranslationX(translationX: Float) {}
    fun setTranslationY(translationY: Float) {}

    fun beginRecording(): Canvas
    fun endRecording(canvas: Canvas) {}
    fun hasDisplayList(): Boolean

    fun discardDisplayList() {}
    fun drawRenderNode(canvas: Canvas) {}

    fun setPosition(rect: Rect) {}
    fun setClipToBounds(clipToBounds: Boolean) {}
}
