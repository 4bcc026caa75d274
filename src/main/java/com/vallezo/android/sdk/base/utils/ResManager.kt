package com.vallezo.android.sdk.base.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF

/**
 * Resource access for the SDK, through the application's resources; density and screen size come
 * from the system.
 */
object ResManager {
    private val appContext: Context
        get() = com.vallezo.android.sdk.utils.ResManager.getAppContext()

    fun getDensity(): Float = Resources.getSystem().displayMetrics.density

    fun getScreenRectF(): RectF = Resources.getSystem().displayMetrics.let {
        RectF(0f, 0f, it.widthPixels.toFloat(), it.heightPixels.toFloat())
    }

    fun getDimension(id: Int): Float = appContext.resources.getDimension(id)

    // a <fraction> read as a plain factor: 5% gives 0.05
    fun getFloat(id: Int): Float = appContext.resources.getFraction(id, 1, 1)

    fun getInteger(id: Int): Int = appContext.resources.getInteger(id)
}
