package com.vallezo.android.sdk.extension

import android.view.View

import com.vallezo.android.sdk.rx.RxUtils

import io.reactivex.functions.Consumer

import q0.b_2

fun composeCallbacks(first: (Any?) -> Any?, second: (Any?) -> Any?, value: Any?): Any? = second(first(value))

/**
 * Both callbacks get the value; the result is the second one's.
 */
fun chainCallbacks(first: (Any?) -> Any?, second: (Any?) -> Any?, value: Any?): Any? = first(value).let { second(value) }

/**
 * The consumer gets the mapped value.
 */
fun acceptMapped(mapper: (Any?) -> Any?, consumer: Consumer<Any?>, value: Any?): Any {
    consumer.accept(mapper(value))
    return Unit
}

fun invokeOnError(callback: (Any?) -> Any?, error: Throwable): Any? = callback(error)

fun invokeOnNext(callback: (Any?) -> Any?, value: Any?): Any? = callback(value)

fun invokeOnBoolean(callback: (Any?) -> Any?, value: Boolean): Any? = callback(value)

/**
 * Hands the host its view once the view is attached to a window; until then it waits for the next
 * frame of the view.
 */
fun runWithView(host: b_2, view: View) {
    if (view.isAttachedToWindow) host.run() else RxUtils.postToView(host, view)
}

fun mapBooleanValue(value: Boolean): Boolean = value

fun convertBooleanValue(value: Boolean): Boolean = value

fun checkBooleanValue(value: Boolean): Boolean = value

fun toBooleanResult(value: Boolean): Boolean = value

fun unwrapBoolean(value: Boolean?): Boolean = value ?: false

fun mapList(list: List<*>): List<*> = list

fun mapThrowable(throwable: Throwable): Throwable = throwable
