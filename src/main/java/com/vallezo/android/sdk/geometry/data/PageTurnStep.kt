/*
 * Maps a page-turn count to a step and back. Any count other than 1 or 2 becomes UNKNOWN, and
 * UNKNOWN maps back to 2, so 5 round-trips to 2.
 */
package com.vallezo.android.sdk.geometry.data

enum class PageTurnStep {
    UNKNOWN,
    ONE_PAGE,
    TWO_PAGE;

    companion object {

        fun fromTurnPageCount(pageCount: Int): PageTurnStep {
            return when (pageCount) {
                1 -> ONE_PAGE
                2 -> TWO_PAGE
                else -> UNKNOWN
            }
        }
    }

    fun toStepCount(): Int {
        return when (this) {
            ONE_PAGE -> 1
            TWO_PAGE -> 2
            UNKNOWN -> 2
        }
    }
}
