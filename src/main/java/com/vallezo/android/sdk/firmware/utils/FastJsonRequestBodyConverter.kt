package com.vallezo.android.sdk.firmware.utils

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONWriter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter

/**
 * The features arrive as the factory holds them, null while none were set.
 */
internal class FastJsonRequestBodyConverter<T>(serializerFeatures: Array<out JSONWriter.Feature>?) :
    Converter<T, RequestBody> {
    companion object {
        /**
         * Parsed once and shared by every converter instance.
         */
        private val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
    }

    private var serializerFeatures: Array<out JSONWriter.Feature>? = serializerFeatures

    override fun convert(value: T): RequestBody {
        val content: ByteArray =
            if (null != serializerFeatures) {
                JSON.toJSONBytes(value, *serializerFeatures!!)
            } else {
                JSON.toJSONBytes(value)
            }
        // The body always starts at offset 0 and spans the whole array.
        return content.toRequestBody(MEDIA_TYPE, 0, content.size)
    }
}
