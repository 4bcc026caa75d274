/*
 * Returns the Uri's decoded path part, or null when it has none.
 */
package com.vallezo.android.sdk.extension

import android.net.Uri

fun resolveUri(uri: Uri): String? = uri.path
