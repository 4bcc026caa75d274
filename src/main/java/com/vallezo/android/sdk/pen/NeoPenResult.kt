/*
 * Pairs a stroke's real ink with its predicted ink; create offers a static factory for Java
 * callers.
 */
package com.vallezo.android.sdk.pen

import com.vallezo.android.sdk.pennative.PenInk

class NeoPenResult(val realInk: PenInk, val predictionInk: PenInk) {

    companion object {

        @JvmStatic
        fun create(realInk: PenInk, predictionInk: PenInk): NeoPenResult = NeoPenResult(realInk, predictionInk)

    }
}
