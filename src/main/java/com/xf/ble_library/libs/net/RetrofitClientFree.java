package com.xf.ble_library.libs.net;

/**
 * Client of the login call (freeLogin), made before any user is cached: the same backend and
 * base URL as RetrofitClient.
 */
public class RetrofitClientFree {

    private static class SingInstance {
        private static final RetrofitClientFree instance = new RetrofitClientFree();
    }

    public static RetrofitClientFree getInstance() {
        return SingInstance.instance;
    }

    public retrofit2.Retrofit getRetrofit() {
        return RetrofitClient.getInstance().getRetrofit();
    }
}
