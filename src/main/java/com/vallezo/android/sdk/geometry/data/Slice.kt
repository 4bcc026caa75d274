@file:JvmName("SliceExtKt")

package com.vallezo.android.sdk.geometry.data

// a null slice counts as invalid
fun SliceInfo?.isValid(): Boolean = this != null && safeBitmap.isValid()
