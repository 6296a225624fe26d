/*
 * Dialog button listener that finishes the scan activity whichever button was pressed; the dialog
 * and button index are ignored.
 */
package com.pelrofen.dlcardscansdk;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	private ISBaseScanActivity activity;

	CloseClickListener(ISBaseScanActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
