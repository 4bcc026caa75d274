package com.vallezo.android.sdk.utils

import com.vallezo.android.sdk.api.data.model.StrokeConfig

object ShapeOptionsConstant {
    /**
     * The options whose JSON objects are read into a class of their own.
     */
    val optionsTypeMap: Map<String, Class<*>> = mapOf("strokeConfig" to StrokeConfig::class.java)
}
