/*
 * A lazily created singleton keeps an application context for GetNetworkType, while
 * isNetworkConnected is static and uses the context passed to it; both read the active network
 * through the ConnectivityManager.
 */
package com.sytenix.janussdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network as the call reports name it: "WIFI", "MOBILE", "ETHERNET", "OTHER" or "NONE".
 */
public class TiPhoneNetWorkUtil {
    private static TiPhoneNetWorkUtil instance;
    private final Context context;

    private TiPhoneNetWorkUtil(Context context) {
        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two first calls cannot create two instances; later calls ignore their
     * context argument.
     */
    public static synchronized TiPhoneNetWorkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new TiPhoneNetWorkUtil(context);
        }
        return instance;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public String GetNetworkType() {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "NONE";
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "OTHER";
        }
    }
}
