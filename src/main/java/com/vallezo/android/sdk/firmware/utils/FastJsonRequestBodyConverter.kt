package com.vallezo.android.sdk.firmware.utils

import G1.g_2

import a1.A
import a1.r_2
import a1.z_2

import b1.b_2

import com.alibaba.fastjson2.C_2
import com.alibaba.fastjson2.D
import com.alibaba.fastjson2.E_2
import com.alibaba.fastjson2.J_2
import com.alibaba.fastjson2.h_2
import com.alibaba.fastjson2.j

import i1.l_2

internal class FastJsonRequestBodyConverter<T>(vararg serializerFeatures: D) :
    g_2<T, A> {
    companion object {
        /**
         * Parsed once and shared by every converter instance.
         */
        private val MEDIA_TYPE: r_2 = l_2.z("application/json; charset=UTF-8")
    }

    private var serializerFeatures: Array<out D>? = serializerFeatures

    override fun convert(value: T): A {
        val content: ByteArray
        if (null != serializerFeatures) {
            val provider = h_2.s
            val context = C_2(provider, *serializerFeatures!!)
            // Only bit 0 of context.b is passed on to the writer lookup.
            val firstFeatureEnabled: Boolean = 1L and context.b != 0L
            // use closes the writer when the block ends, so the bytes must be copied inside it.
            content = J_2(context).use { jsonWriter ->
                if (value == null) {
                    // A null value takes this separate call because value.javaClass needs a
                    // non-null receiver.
                    jsonWriter.F0()
                } else {
                    jsonWriter.j = value
                    jsonWriter.l = E_2.g
                    val objectClass: Class<*> = value.javaClass
                    val objectWriter = provider.e(objectClass, objectClass, firstFeatureEnabled)
                    objectWriter.e(jsonWriter, value, null, null, 0L)
                }
                // copyOf keeps only the first jsonWriter.i elements of r, so the body is exactly
                // that long.
                jsonWriter.r.copyOf(jsonWriter.i)
            }
        } else {
            val provider = h_2.s
            val context = C_2(provider)
            val firstFeatureEnabled: Boolean = 1L and context.b != 0L

            content = J_2(context).use { jsonWriter ->
                if (value == null) {
                    jsonWriter.F0()
                } else {
                    jsonWriter.j = value
                    jsonWriter.l = E_2.g
                    val objectClass: Class<*> = value.javaClass
                    // Without any features set, objects of class j are written directly
                    if (objectClass == j::class.java && context.b == 0L) {
                        jsonWriter.N(value as j?)
                    } else {
                        val objectWriter = provider.e(objectClass, objectClass, firstFeatureEnabled)
                        objectWriter.e(jsonWriter, value, null, null, 0L)
                    }
                }
                jsonWriter.r.copyOf(jsonWriter.i)
            }
        }
        val length = content.size
        b_2.b(content.size, 0, length)
        // The body always starts at offset 0 and spans the whole copied array.
        return z_2(MEDIA_TYPE, length, content, 0)
    }
}
