/*
 * Holds the arguments for one online authorization request so that OpeningPermitSdk.requestAuth
 * can run on its own thread.
 */
package com.pelrofen.vehicleinvoice.task;

import android.content.Context;
import android.content.SharedPreferences;

class AuthTask implements Runnable {

    private OpeningPermitSdk owner;

    private final Context context;
    private final String appId;
    private final String appKey;
    private final String signature;
    private final SharedPreferences preferences;

    AuthTask(OpeningPermitSdk owner, Context context, String appId, String appKey, String signature, SharedPreferences preferences) {
        this.owner = owner;
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.signature = signature;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        // The returned result code is dropped, so later calls see this run only through what
        // requestAuth stores in the preferences and in CommonUtil.webLoginfo.
        owner.requestAuth(context, appId, appKey, signature, preferences);
    }
}
