/*
 * Keeps one lazily built Retrofit instance for the app, with Gson conversion and RxJava2 call
 * adapters. Each getRetrofit call first works out the base URL. It rebuilds the OkHttp client and
 * Retrofit only when the URL differs from the one last used or nothing is built yet. The writes to
 * the static Const.mBaseUrl are shared state that other code reading it will see.
 */
package com.xf.ble_library.libs.net;

import com.xf.ble_library.libs.base.Const;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the recorder backend. The base URL is chosen here, on each call, from
 * Const.BASE_URL_TYPE (1: BASE_URL_P, else BASE_URL_T) and kept in Const.mBaseUrl; the system
 * property "ble_library.baseUrl", when set, replaces both.
 */
public class RetrofitClient {

    public static final String BASE_URL_PROPERTY = "ble_library.baseUrl";

    private Retrofit retrofit;

    /**
     * The holder class is loaded only on the first getInstance call, which makes creation lazy and
     * done once, with no locking.
     */
    private static class SingInstance {
        private static final RetrofitClient instance = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return SingInstance.instance;
    }

    /**
     * Synchronized so that two threads can't both rebuild, or see mBaseUrl updated before retrofit
     * is.
     */
    public synchronized Retrofit getRetrofit() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, Const.BASE_URL_TYPE == 1 ? Const.BASE_URL_P : Const.BASE_URL_T);
        // Const.mBaseUrl works as the cache key. If it is changed elsewhere, or BASE_URL_TYPE or
        // the property switches, the next call builds a fresh client with the new URL.
        if (retrofit == null || !baseUrl.equals(Const.mBaseUrl)) {
            Const.mBaseUrl = baseUrl;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
