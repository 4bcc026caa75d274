/*
 * Returns the application context that ResManager holds.
 */
package com.vallezo.android.sdk.extension

import android.content.Context

import com.vallezo.android.sdk.utils.ResManager

fun supplyFromContext(): Context = ResManager.getAppContext()
