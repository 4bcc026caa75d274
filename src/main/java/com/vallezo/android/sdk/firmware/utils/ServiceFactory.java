package com.vallezo.android.sdk.firmware.utils;

import G1.C_2;
import G1.D;
import G1.E_2;
import G1.K_2;
import G1.b_2;
import G1.y_2;

import a1.o_2;
import a1.p_2;
import a1.u_2;
import a1.v_2;

import com.vallezo.android.sdk.firmware.api.OnyxOTAService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import s0.n_2;

public class ServiceFactory {
    /**
     * Clients and Retrofit instances are cached per base URL string for the life of the process,
     * and entries are never removed.
     */
    private static ConcurrentHashMap<String, v_2> clientMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, E_2> retrofitMap = new ConcurrentHashMap<>();

    public static v_2 getBaseOkClientBuilder(String str) {
        if (clientMap.containsKey(str)) {
            return clientMap.get(str);
        }
        // Copies every setting of a default client into a builder and builds a new client from it,
        // so each cached client is configured like a fresh default one.
        v_2 okHttpClient = new v_2();
        u_2 okHttpClientBuilder = new u_2();
        okHttpClientBuilder.a = okHttpClient.a;
        okHttpClientBuilder.b = okHttpClient.b;
        n_2.a0(okHttpClientBuilder.c, okHttpClient.c);
        n_2.a0(okHttpClientBuilder.d, okHttpClient.d);
        okHttpClientBuilder.e = okHttpClient.e;
        okHttpClientBuilder.f = okHttpClient.f;
        okHttpClientBuilder.g = okHttpClient.g;
        okHttpClientBuilder.h = okHttpClient.h;
        okHttpClientBuilder.i = okHttpClient.i;
        okHttpClientBuilder.j = okHttpClient.j;
        okHttpClientBuilder.k = okHttpClient.k;
        okHttpClientBuilder.l = okHttpClient.l;
        okHttpClientBuilder.m = okHttpClient.m;
        okHttpClientBuilder.n = okHttpClient.n;
        okHttpClientBuilder.o = okHttpClient.o;
        okHttpClientBuilder.p = okHttpClient.p;
        okHttpClientBuilder.q = okHttpClient.q;
        okHttpClientBuilder.r = okHttpClient.r;
        okHttpClientBuilder.s = okHttpClient.s;
        okHttpClientBuilder.t = okHttpClient.t;
        okHttpClientBuilder.u = okHttpClient.u;
        okHttpClientBuilder.v = okHttpClient.v;
        okHttpClientBuilder.w = okHttpClient.w;
        okHttpClientBuilder.x = okHttpClient.x;
        okHttpClientBuilder.y = okHttpClient.y;
        okHttpClientBuilder.z = okHttpClient.z;
        v_2 okHttpClient2 = new v_2(okHttpClientBuilder);
        clientMap.put(str, okHttpClient2);
        return okHttpClient2;
    }

    public static D getBaseRetrofitBuilder(String str) {
        return getRetrofitBuilder(str, getBaseOkClientBuilder(str));
    }

    public static final OnyxOTAService getOTAService(String str) {
        return getSpecifyService(OnyxOTAService.class, str);
    }

    private static E_2 getRetrofit(String str) {
        v_2 okHttpClient;
        if (!retrofitMap.containsKey(str)) {
            D baseRetrofitBuilder = getBaseRetrofitBuilder(str);
            // getRetrofitBuilder either sets a base URL or throws, so this check does not fire on
            // this path.
            if (baseRetrofitBuilder.c == null) {
                throw new IllegalStateException("Base URL required.");
            }
            v_2 okHttpClient2 = baseRetrofitBuilder.b;
            if (okHttpClient2 == null) {
                okHttpClient = new v_2();
            } else {
                okHttpClient = okHttpClient2;
            }
            y_2 platform = baseRetrofitBuilder.a;
            Executor callbackExecutor = platform.b();
            // The platform's default adapter is appended last, so any adapters already in the list
            // are tried before it.
            ArrayList arrayList = new ArrayList(baseRetrofitBuilder.e);
            arrayList.add(platform.a(callbackExecutor));
            ArrayList arrayList2 = new ArrayList(baseRetrofitBuilder.d);
            // Stored below and reused for every later service created with the same base URL.
            E_2 retrofit = new E_2(okHttpClient, baseRetrofitBuilder.c, arrayList2, arrayList);
            retrofitMap.put(str, retrofit);
        }
        return retrofitMap.get(str);
    }

    public static D getRetrofitBuilder(String str, v_2 okHttpClient) {
        y_2 platform = y_2.a;
        D retrofitBuilder = new D();
        ArrayList arrayList = new ArrayList();
        retrofitBuilder.d = arrayList;
        retrofitBuilder.e = new ArrayList();
        retrofitBuilder.a = platform;
        // The b_2 entry is added before the fastjson factory, so it is consulted first for every
        // type.
        arrayList.add(new b_2());
        K_2.b(str, "baseUrl == null");
        p_2 httpUrl = null;
        try {
            o_2 httpUrlBuilder = new o_2();
            // A URL that fails to parse throws IllegalArgumentException. It is swallowed here and
            // reported below as "Illegal URL".
            httpUrlBuilder.c(null, str);
            httpUrl = httpUrlBuilder.a();
        } catch (IllegalArgumentException unused) {
        }
        if (httpUrl != null) {
            List<String> list = httpUrl.f;
            // The last segment is empty only when the path ends in a slash. A path of /api/ splits
            // into ["api", ""] and passes, while /api gives ["api"] and is rejected.
            if ("".equals(list.get(list.size() - 1))) {
                retrofitBuilder.c = httpUrl;
                K_2.b(okHttpClient, "client == null");
                retrofitBuilder.b = okHttpClient;
                FastJsonConverterFactory create = FastJsonConverterFactory.create();
                ArrayList list2 = retrofitBuilder.d;
                K_2.b(create, "factory == null");
                list2.add(create);
                return retrofitBuilder;
            }
            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
        }
        throw new IllegalArgumentException("Illegal URL: ".concat(str));
    }

    public static final <T> T getSpecifyService(Class<T> cls, String str) {
        // Each call makes a new proxy; only the Retrofit instance behind it is cached.
        E_2 retrofit = getRetrofit(str);
        retrofit.getClass();
        if (cls.isInterface()) {
            // A dynamic proxy needs a plain interface, so an interface that extends another is
            // rejected.
            if (cls.getInterfaces().length <= 0) {
                return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new C_2(retrofit, cls));
            }
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        throw new IllegalArgumentException("API declarations must be interfaces.");
    }
}
