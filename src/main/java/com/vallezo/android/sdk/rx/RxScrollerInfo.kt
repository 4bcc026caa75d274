/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.vallezo.android.sdk.rx

class RxScrollerInfo
