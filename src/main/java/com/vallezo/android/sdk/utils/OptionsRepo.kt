package com.vallezo.android.sdk.utils

/**
 * Options by name: a registered option holds an object of its type, any other the value as read.
 */
class OptionsRepo {
    val repo: MutableMap<String, Any?> = HashMap()
}
