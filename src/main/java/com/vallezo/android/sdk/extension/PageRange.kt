@file:JvmName("PageRangeExtKt")

package com.vallezo.android.sdk.extension

import com.vallezo.android.sdk.data.PageRange

fun PageRange?.copy(): PageRange? = this?.let { PageRange().copyPageRange(it) }
