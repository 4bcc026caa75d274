package com.vallezo.android.sdk.firmware.utils;

import G1.E_2;
import G1.f;
import G1.g_2;

import com.alibaba.fastjson2.D;
import com.alibaba.fastjson2.v_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A converter factory that serializes request bodies and parses response bodies with fastjson2,
 * using the configured feature arrays.
 */
public class FastJsonConverterFactory extends f {
    private v_2[] features;
    private D[] serializerFeatures;

    /**
     * Instances come only from create(), and both feature arrays start out null.
     */
    private FastJsonConverterFactory() {
    }

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    public v_2[] getFeatures() {
        return this.features;
    }

    public D[] getSerializerFeatures() {
        return this.serializerFeatures;
    }

    @Override // G1.f
    public g_2 requestBodyConverter(Type type, Annotation[] annotationArr, Annotation[] annotationArr2, E_2 retrofit) {
        // The arrays are read when a converter is created. Setters called later affect only
        // converters created afterwards.
        return new FastJsonRequestBodyConverter(this.serializerFeatures);
    }

    @Override // G1.f
    public g_2 responseBodyConverter(Type type, Annotation[] annotationArr, E_2 retrofit) {
        return new FastJsonResponseBodyConverter(type, this.features);
    }

    /**
     * Stores the array as given and returns this for chaining.
     */
    public FastJsonConverterFactory setFeatures(v_2[] features) {
        this.features = features;
        return this;
    }

    public FastJsonConverterFactory setSerializerFeatures(D[] serializerFeatures) {
        this.serializerFeatures = serializerFeatures;
        return this;
    }
}
