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
internal class OnyxPenBridge(host: View, private val sink: StrokeSink) {
  private val handler = Handler(Looper.getMainLooper())

  private val maxPressure: Float = try {
    EpdController.getMaxTouchPressure().takeIf { it > 1f } ?: 4096f
  } catch (e: Throwable) {
    4096f
  }

  private val helper: TouchHelper = TouchHelper.create(host, PenInputCallback(this))

  private var rawOpened = false
  private var rawEnabled = false

  /**
   * [active]=true の間だけ raw 描画を有効にする。制限矩形と除外矩形は呼ばれるたびに設定し直す。
   */
  fun setActive(active: Boolean, viewportRect: Rect, blankRects: List<Rect>) {
    val h = helper
    try {
      if (active) {
        h.setLimitRect(Rect(viewportRect), ArrayList(blankRects))
        if (!rawOpened) {
          // raw 描画は最初の有効化で一度だけ開く。
          h.openRawDrawing()
          rawOpened = true
        }
        if (!rawEnabled) h.setRawDrawingEnabled(true)
        rawEnabled = true
      } else if (rawEnabled) {
        h.setRawDrawingEnabled(false)
        rawEnabled = false
      }
    } catch (e: Throwable) {
      Log.w("IxleVel", "Onyx setActive", e)
    }
  }

}
