/*
 * Turns an HTTP response body into an object of the requested type with fastjson2, reading the
 * whole body into a string first.
 */
package com.vallezo.android.sdk.firmware.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    /**
     * Used in place of a null feature array, which the factory passes while its reader features
     * are unset.
     */
    private static final JSONReader.Feature[] EMPTY_SERIALIZER_FEATURES = new JSONReader.Feature[0];
    private Type mType;
    private JSONReader.Feature[] features;

    public FastJsonResponseBodyConverter(Type type, JSONReader.Feature... features) {
        this.mType = type;
        this.features = features;
    }

    @Override // retrofit2.Converter
    public T convert(ResponseBody responseBody) throws IOException {
        try {
            return JSON.parseObject(responseBody.string(), this.mType, this.features == null ? EMPTY_SERIALIZER_FEATURES : this.features);
        } finally {
            responseBody.close();
        }
    }
}
