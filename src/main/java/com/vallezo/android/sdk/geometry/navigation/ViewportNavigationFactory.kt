/*
 * Builds the navigation that fits a given viewport snapshot.
 */
package com.vallezo.android.sdk.geometry.navigation

interface ViewportNavigationFactory {
    fun create(snapshot: ViewportNavigationSnapshot): ViewportNavigation
}
