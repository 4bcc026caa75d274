package com.vallezo.android.sdk.firmware.utils;

import com.vallezo.android.sdk.firmware.api.OnyxOTAService;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class ServiceFactory {
    /**
     * Clients and Retrofit instances are cached per base URL string for the life of the process,
     * and entries are never removed.
     */
    private static ConcurrentHashMap<String, OkHttpClient> clientMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, Retrofit> retrofitMap = new ConcurrentHashMap<>();

    public static OkHttpClient getBaseOkClientBuilder(String baseUrl) {
        if (clientMap.containsKey(baseUrl)) {
            return clientMap.get(baseUrl);
        }
        // Builds a new client from a default client's settings, so each cached client is
        // configured like a fresh default one.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
        clientMap.put(baseUrl, okHttpClient);
        return okHttpClient;
    }

    public static Retrofit.Builder getBaseRetrofitBuilder(String baseUrl) {
        return getRetrofitBuilder(baseUrl, getBaseOkClientBuilder(baseUrl));
    }

    public static final OnyxOTAService getOTAService(String baseUrl) {
        return getSpecifyService(OnyxOTAService.class, baseUrl);
    }

    private static Retrofit getRetrofit(String baseUrl) {
        if (!retrofitMap.containsKey(baseUrl)) {
            // Stored below and reused for every later service created with the same base URL.
            Retrofit retrofit = getBaseRetrofitBuilder(baseUrl).build();
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofitMap.get(baseUrl);
    }

    public static Retrofit.Builder getRetrofitBuilder(String baseUrl, OkHttpClient okHttpClient) {
        // baseUrl throws IllegalArgumentException for a URL that fails to parse, and for one whose
        // path does not end in a slash: /api/ passes, /api is rejected. build() puts the built-in
        // converters before the fastjson factory, so they are consulted first for every type.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create());
    }

    public static final <T> T getSpecifyService(Class<T> serviceClass, String baseUrl) {
        // Each call makes a new proxy; only the Retrofit instance behind it is cached. create
        // rejects a class that is not an interface or an interface that extends another.
        return getRetrofit(baseUrl).create(serviceClass);
    }
}
