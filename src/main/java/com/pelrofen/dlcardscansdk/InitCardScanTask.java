/*
 * Runs license initialization off the main thread and ends the scan activity if it fails.
 * doInBackground calls initCardScan with the application context. onPostExecute runs on the UI
 * thread and leaves the activity alone on 0.
 */
package com.pelrofen.dlcardscansdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

class InitCardScanTask
  extends AsyncTask<String, Void, Integer> {
	private ISCardScanActivity activity;
	private final String licenseKey;

	InitCardScanTask(ISCardScanActivity activity, String licenseKey) {
		this.activity = activity;
		this.licenseKey = licenseKey;
	}

	protected final Integer doInBackground(String... strs) {
		Integer result = this.activity.sdk.initCardScan(this.activity.getApplicationContext(), this.licenseKey);
		return result;
	}

	protected final void onPostExecute(Integer result) {
		// Any nonzero code, such as 102 for a null key, returns RESULT_CANCELED with that code as
		// an extra.
		if (result != 0) {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_KEY_RESULT_ERROR_CODE", result);
			this.activity.setResult(Activity.RESULT_CANCELED, intent);
			this.activity.finish();
		}
	}
}
