/*
 * Turns a JSON value into an OptionsRepo for fastjson2 by implementing ObjectReader, with only
 * readObject doing real work. readObject reads the next value and, if it is a JSON object, hands
 * each entry to putRepoOption. putRepoOption looks the key up in
 * ShapeOptionsConstant.optionsTypeMap and either converts the value to the registered class or
 * stores it as read. The other overrides return fixed values or null, or throw
 * UnsupportedOperationException, so this reader offers no field readers, array-mapped reading or
 * direct instance creation.
 */
package com.vallezo.android.sdk.deserializer

import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONObject
import com.alibaba.fastjson2.JSONReader
import com.alibaba.fastjson2.reader.FieldReader
import com.alibaba.fastjson2.reader.ObjectReader
import com.vallezo.android.sdk.utils.OptionsRepo
import com.vallezo.android.sdk.utils.ShapeOptionsConstant
import java.lang.reflect.Type
import java.util.function.Function

class OptionsRepoDeserializer : ObjectReader<Any> {
    override fun getTypeKeyHash(): Long {
        return 435678704704L
    }

    override fun getTypeKey(): String {
        return "@type"
    }

    override fun getObjectClass(): Class<Any>? {
        return null
    }

    override fun getFeatures(): Long {
        return 0L
    }

    override fun getFieldReader(hashCode64: Long): FieldReader<*>? {
        return null
    }

    override fun getFieldReaderLCase(hashCode64: Long): FieldReader<*>? {
        return null
    }

    /**
     * Array-mapped input is not supported here and raises UnsupportedOperationException instead of
     * reaching readObject.
     */
    override fun readArrayMappingObject(jsonReader: JSONReader?, type: Type?, `object`: Any?, features: Long): Any? {
        throw UnsupportedOperationException()
    }

    override fun readArrayMappingJSONBObject(jsonReader: JSONReader?, type: Type?, `object`: Any?, features: Long): Any? {
        throw UnsupportedOperationException()
    }

    override fun acceptExtra(`object`: Any?, name: String?, value: Any?, features: Long) {}

    override fun getBuildFunction(): Function<Any, Any>? {
        return null
    }

    override fun createInstance(features: Long): Any? {
        throw UnsupportedOperationException()
    }

    override fun createInstanceNoneDefaultConstructor(input: Map<Long, Any>?): Any? {
        throw UnsupportedOperationException()
    }

    /**
     * Non-object input, including null, yields an empty OptionsRepo rather than null.
     */
    override fun readObject(jsonReader: JSONReader, type: Type?, fieldName: Any?, features: Long): OptionsRepo {
        val repo = OptionsRepo()
        // readAny consumes the whole next value, so the reader moves past it even when a
        // non-object result is discarded.
        val value: Any? = jsonReader.readAny()
        val jsonObject = if (value is JSONObject) value else null
        if (jsonObject == null) {
            return repo
        }
        jsonObject.forEach { key, entryValue -> putRepoOption(repo, key, entryValue) }
        return repo
    }

    companion object {
        // Options with a registered type are converted to that type, others are stored as read.
        private fun putRepoOption(repo: OptionsRepo, key: String, value: Any?) {
            val typeClz = ShapeOptionsConstant.optionsTypeMap[key]
            // Conversion needs both a registered type and a JSON object value; any other combination
            // stores the value unchanged.
            if (typeClz != null && value is JSONObject) {
                // For example, a registered key whose value is a JSON object becomes an instance
                // of its registered class, while the same key holding a plain number is stored as
                // that number.
                repo.repo[key] = JSON.to(typeClz, value)
            } else {
                repo.repo[key] = value
            }
        }
    }
}
