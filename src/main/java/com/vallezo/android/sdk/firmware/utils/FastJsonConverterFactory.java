/*
 * Retrofit converter factory backed by fastjson2. For request bodies it returns a converter
 * carrying the writer features. For responses it returns one carrying the target type and the
 * reader features. Both feature arrays start null and are read only when a converter is created,
 * so a setter affects only converters made after it.
 */
package com.vallezo.android.sdk.firmware.utils;

import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class FastJsonConverterFactory extends Converter.Factory {
    private JSONReader.Feature[] features;
    private JSONWriter.Feature[] serializerFeatures;

    /**
     * Instances come only from create, and the setters return this so calls can be chained.
     */
    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    public JSONReader.Feature[] getFeatures() {
        return this.features;
    }

    public JSONWriter.Feature[] getSerializerFeatures() {
        return this.serializerFeatures;
    }

    @Override // retrofit2.Converter.Factory
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new FastJsonRequestBodyConverter<>(this.serializerFeatures);
    }

    @Override // retrofit2.Converter.Factory
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // As with requests, every response type is accepted, so later factories are skipped for
        // responses too.
        return new FastJsonResponseBodyConverter<>(type, this.features);
    }

    public FastJsonConverterFactory setFeatures(JSONReader.Feature[] features) {
        this.features = features;
        return this;
    }

    public FastJsonConverterFactory setSerializerFeatures(JSONWriter.Feature[] serializerFeatures) {
        this.serializerFeatures = serializerFeatures;
        return this;
    }
}
