/*
 * Runnable that calls queryUpdates on the held OpeningPermitSdk and prints, rather than rethrows,
 * any Exception it raises.
 */
package com.pelrofen.vehicleinvoice.task;

class ExecuteTask implements Runnable {
    private OpeningPermitSdk target;

	ExecuteTask(OpeningPermitSdk t) {
	    target = t;
	}

	@Override
	public final void run() {
	    try {
	        target.queryUpdates();
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}
}
