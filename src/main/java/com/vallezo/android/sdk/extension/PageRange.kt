@file:JvmName("PageRangeExtKt")

package com.vallezo.android.sdk.extension

import com.vallezo.android.sdk.data.PageRange

/** Kotlin's extension form of [PageRangeKt.copy]. */
fun PageRange?.copy(): PageRange? = PageRangeKt.copy(this)
