/*
 * Runnable that captures a Context, three strings and a SharedPreferences at construction and,
 * when run, passes them unchanged and in that order to requestOpenAuth on the held
 * OpeningPermitSdk.
 */
package com.pelrofen.vehicleinvoice.task;

import android.content.Context;
import android.content.SharedPreferences;

class SavePrefsTask implements Runnable {
    private OpeningPermitSdk target;
    private final Context         context;
    private final String prefKey;
    private final String prefValue;
    private final String prefExtra;
    private final SharedPreferences  preferences;


	SavePrefsTask(OpeningPermitSdk t, Context context, String prefKey,
               String prefValue, String prefExtra, SharedPreferences preferences) {
	    target = t;
        this.context = context;
        this.prefKey = prefKey;
        this.prefValue = prefValue;
        this.prefExtra = prefExtra;
        this.preferences = preferences;
	}

	@Override
	public final void run() {
	    // Nothing is caught here, so an exception from requestOpenAuth reaches whatever thread or
	    // executor runs this task.
	    target.requestOpenAuth(context, prefKey, prefValue, prefExtra, preferences);
	}
}
