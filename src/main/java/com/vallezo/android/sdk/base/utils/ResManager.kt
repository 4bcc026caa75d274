package com.vallezo.android.sdk.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.RectF

/**
 * Resource access for the SDK. init must run before the first resource read (GeometryConfigurations
 * reads its thresholds when its class loads); density and screen size come from the system.
 */
@SuppressLint("StaticFieldLeak")
object ResManager {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun getDensity(): Float = Resources.getSystem().displayMetrics.density

    fun getScreenRectF(): RectF = Resources.getSystem().displayMetrics.let {
        RectF(0f, 0f, it.widthPixels.toFloat(), it.heightPixels.toFloat())
    }

    fun getDimension(id: Int): Float = appContext.resources.getDimension(id)

    // a <fraction> read as a plain factor: 5% gives 0.05
    fun getFloat(id: Int): Float = appContext.resources.getFraction(id, 1, 1)

    fun getInteger(id: Int): Int = appContext.resources.getInteger(id)
}
