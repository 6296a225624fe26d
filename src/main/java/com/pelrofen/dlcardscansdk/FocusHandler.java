/*
 * Drives repeated autofocus: message code 100 triggers one autofocus, then re-posts code 100 on
 * the activity's handler 2000 ms later.
 */
package com.pelrofen.dlcardscansdk;

import android.os.Handler;
import android.os.Message;

class FocusHandler extends Handler {
	private ISBaseScanActivity activity;

	FocusHandler(ISBaseScanActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message m) {
		if (m.what == 100) {
			try {
				if (this.activity.camera != null) {
					this.activity.camera.autoFocus(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checked after the focus attempt, so a camera set to null ends the loop.
			if (this.activity.camera != null) {
				this.activity.handler.sendEmptyMessageDelayed(
						100, 2000);
			}
		}

		super.handleMessage(m);
	}
}
