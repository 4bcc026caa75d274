/*
 * Holds one mutable flag, isInversion, which is false unless set.
 */
package com.vallezo.android.sdk.global.inversion

class SystemInversionState(var isInversion: Boolean = false)
