/*
 * Navigation layouts: none, continuous scrolling per axis, discrete steps, or dual pages.
 */
package com.vallezo.android.sdk.geometry.navigation

enum class ViewportNavigationKind {
    NONE,
    CONTINUOUS_VERTICAL,
    CONTINUOUS_HORIZONTAL,
    DISCRETE_ROW,
    DISCRETE_COLUMN,
    DISCRETE_SINGLE_PAGE,
    DUAL_PAGE_PAIR,
    DUAL_COLUMN_VERTICAL_LAYOUT,
    DUAL_COLUMN_HORIZONTAL_LAYOUT
}
