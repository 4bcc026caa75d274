package com.vallezo.android.sdk.data

class PageRange {
    var startIndex: Int = 0
    var endIndex: Int = 0

    fun copyPageRange(other: PageRange): PageRange {
        startIndex = other.startIndex
        endIndex = other.endIndex
        return this
    }
}
