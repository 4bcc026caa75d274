/*
 * The companion's static helpers pass each scroll event straight to the callback, and store each
 * info they are handed before returning that same info.
 */
package com.vallezo.android.sdk.rx

/**
 * Keeps the latest scroller info.
 */
class RxScroller {
    var scrollerInfo: RxScrollerInfo? = null

    companion object {
        @JvmStatic
        fun onScrollEvent(callback: (Any?) -> Any?, event: Any?) {
            callback(event)
        }

        @JvmStatic
        fun handleScrollerInfo(scroller: RxScroller, info: RxScrollerInfo): RxScrollerInfo {
            scroller.scrollerInfo = info
            return info
        }
    }
}
