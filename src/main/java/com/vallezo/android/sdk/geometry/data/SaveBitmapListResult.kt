/*
 * Collects slices that were saved and slices that failed. Success needs at least one saved slice
 * and no failures, so two empty lists count as failure.
 */
package com.vallezo.android.sdk.geometry.data

class SaveBitmapListResult(val successList: MutableList<SliceInfo> = ArrayList(), val failList: MutableList<SliceInfo> = ArrayList()) {
    fun isSuccess(): Boolean {
        return failList.isEmpty() && successList.isNotEmpty()
    }

    val debugString: String
        get() {
            return "successList = ${successList.size}, failList = ${failList.size}"
        }
}
