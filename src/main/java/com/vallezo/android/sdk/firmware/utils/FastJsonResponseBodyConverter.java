package com.vallezo.android.sdk.firmware.utils;

import G1.g_2;

import a1.E_2;

import com.alibaba.fastjson2.a_2;
import com.alibaba.fastjson2.v_2;

import java.lang.reflect.Type;

final class FastJsonResponseBodyConverter<T> implements g_2 {
    /**
     * Used when features is null, so the parser always receives a non-null array.
     */
    private static final v_2[] EMPTY_SERIALIZER_FEATURES = new v_2[0];
    private Type mType;
    private v_2[] features;

    public FastJsonResponseBodyConverter(Type type, v_2... features) {
        this.mType = type;
        this.features = features;
    }

    @Override // G1.g_2
    public Object convert(Object obj) {
        return convert((E_2) obj);
    }

    public T convert(E_2 responseBody) {
        try {
            return (T) a_2.b(responseBody.o(), this.mType, this.features == null ? EMPTY_SERIALIZER_FEATURES : this.features);
        } finally {
            responseBody.close();
        }
    }
}
