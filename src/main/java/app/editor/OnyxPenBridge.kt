/*
 * Wraps the pen touch helper for a host view, which hands pen input to a callback built on this
 * bridge. The helper's raw drawing mode is switched on or off as the editor becomes active or
 * inactive.
 */
package app.editor

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.ink.StrokeSink
import com.vallezo.android.sdk.api.device.epd.EpdController
import com.vallezo.android.sdk.pen.TouchHelper

/**
 * Boox（Onyx e-ink）の手書き描画を管理する。
 *
 * 有効な間だけ viewport 矩形を制限域として Onyx に渡し、raw 描画を有効にする。
 */
class OnyxPenBridge(host: View, val sink: StrokeSink) {
  val handler = Handler(Looper.getMainLooper())

  /**
   * Falls back to 4096 when the device reports 1 or less, or when the query throws.
   */
  val maxPressure: Float = try {
    EpdController.getMaxTouchPressure().takeIf { it > 1f } ?: 4096f
  } catch (e: Throwable) {
    4096f
  }

  val touchHelper: TouchHelper = TouchHelper.create(host, PenInputCallback(this))

  /**
   * These flags track the helper's state so it is opened only once and the enable or disable call
   * is sent only on a change.
   */
  var rawDrawingOpened = false
  var rawDrawingEnabled = false

  /**
   * [active]=true の間だけ raw 描画を有効にする。制限矩形と除外矩形は呼ばれるたびに設定し直す。
   */
  fun setActive(active: Boolean, viewportRect: Rect, blankRects: List<Rect>) {
    val h = touchHelper
    try {
      if (active) {
        // Copies are passed so later edits to the caller's rect or list do not reach the helper.
        h.setLimitRect(Rect(viewportRect), ArrayList(blankRects))
        if (!rawDrawingOpened) {
          // raw 描画は最初の有効化で一度だけ開く。
          h.openRawDrawing()
          rawDrawingOpened = true
        }
        if (!rawDrawingEnabled) h.setRawDrawingEnabled(true)
        rawDrawingEnabled = true
      } else if (rawDrawingEnabled) {
        h.setRawDrawingEnabled(false)
        rawDrawingEnabled = false
      }
    } catch (e: Throwable) {
      // Failures are logged and swallowed, and flags already set before the throw keep their
      // values.
      Log.w("IxleVel", "Onyx setActive", e)
    }
  }

}
