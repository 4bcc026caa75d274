/*
 * Converts dp to px by ResManager's density: 4dp at density 2 gives 8px.
 */
package com.vallezo.android.sdk.utils

import com.vallezo.android.sdk.base.utils.ResManager

object Dimens {
    @JvmStatic
    fun dp2PxFloat(dp: Float): Float = dp * ResManager.getDensity()
}
