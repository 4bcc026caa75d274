package com.vallezo.android.sdk.geometry

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.data.BoxCellInfo
import com.vallezo.android.sdk.geometry.data.BoxExtraInfo
import com.vallezo.android.sdk.geometry.data.BoxInfo

/** A page of the given size in row [row] of a grid, with a content layer of the same size. */
fun page(id: String, w: Float = 1000f, h: Float = 2000f, row: Int = 0) = BoxInfo(id, RectF(0f, 0f, w, h)).apply {
    originRectF = RectF(box)
    originRectFWithMargin = RectF(box)
    contentInfo = BoxInfo(id, RectF(box)).apply { originRectF = RectF(box) }
    extraInfo = BoxExtraInfo().apply { boxCellInfo = BoxCellInfo(row, 0) }
}

/** Four 1000x2000 pages a..d in a 500x1000 viewport at scale 0.5, so each page fills one screen. */
fun <T : BoxManager> T.withPages(scale: Float = 0.5f): T = apply {
    setViewport(RectF(0f, 0f, 500f, 1000f))
    setData(listOf(page("a", row = 0), page("b", row = 1), page("c", row = 2), page("d", row = 3)))
    initScale(scale)
    scrollTo("a")
}

fun BoxManager.visibleIds() = visibleBoxes().map { it.id }
