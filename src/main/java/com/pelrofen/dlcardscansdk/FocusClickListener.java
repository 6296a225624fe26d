/*
 * View click listener that asks the scan activity's camera for one autofocus with no callback.
 */
package com.pelrofen.dlcardscansdk;

import android.view.View;

class FocusClickListener implements View.OnClickListener {
	private ISBaseScanActivity activity;

	FocusClickListener(ISBaseScanActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// Exceptions from autoFocus are printed and dropped, so a tap cannot crash the activity.
		try {
			if (this.activity.camera != null) {
				this.activity.camera.autoFocus(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
