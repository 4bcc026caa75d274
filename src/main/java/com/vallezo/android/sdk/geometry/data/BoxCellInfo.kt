/*
 * Identifies a cell by its row and column and turns it into string keys.
 */
package com.vallezo.android.sdk.geometry.data

data class BoxCellInfo(
    val rowIndex: Int = 0,
    val columnIndex: Int = 0
) {
    companion object {
        private const val EMPTY_KEY = "0-0"

        fun asPageId(info: BoxCellInfo?): String {
            return "Page[${key(info)}]"
        }

        /**
         * Row 2, column 3 gives "2-3", and asPageId makes that "Page[2-3]". A null info gives the
         * same key as the default cell at (0, 0).
         */
        fun key(info: BoxCellInfo?): String {
            if (info == null) {
                return EMPTY_KEY
            }
            return "${info.rowIndex}-${info.columnIndex}"
        }
    }
}
