/*
 * Wraps a single call to AppkeySDK.requestOpenAuthInfo in a Runnable for deferred or background
 * execution. The constructor stores the context, key, secret, option string and preferences, and
 * run forwards them unchanged in that order. No validation happens here, so whatever is captured
 * is what the SDK receives.
 */
package com.pelrofen.dlcardscansdk;

import android.content.Context;
import android.content.SharedPreferences;

class AppkeySaveTask implements Runnable {
    private AppkeySDK sdk;
    private final Context context;
    private final String appKey;
    private final String appSecret;
    private final String option;
    private final SharedPreferences preferences;

    AppkeySaveTask(final AppkeySDK sdk, final Context context, final String appKey, final String appSecret,
                   final String option, final SharedPreferences sharedPreferences) {
        this.sdk = sdk;
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.option = option;
        this.preferences = sharedPreferences;
    }

    @Override public final void run() {
        this.sdk.requestOpenAuthInfo(this.context, this.appKey, this.appSecret, this.option, this.preferences);
    }
}
