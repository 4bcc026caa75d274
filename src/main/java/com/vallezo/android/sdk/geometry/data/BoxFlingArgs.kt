/*
 * Mutable holder for a fling's velocity, the scroller's start point and box, and a restore flag.
 */
package com.vallezo.android.sdk.geometry.data

class BoxFlingArgs(
    // fling velocity
    var velocityX: Float = 0F,
    var velocityY: Float = 0F,

    // scroller start point
    var scrollBeginX: Float = 0F,
    var scrollBeginY: Float = 0F,
    var scrollBeginBoxId: String = "",

    var isRestoreScrollBegin: Boolean = false
)
