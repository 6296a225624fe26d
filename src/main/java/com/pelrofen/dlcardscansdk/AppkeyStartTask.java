/*
 * Runnable that calls AppkeySDK.reportInfo once; any exception is printed and swallowed, so
 * nothing escapes to the thread running it.
 */
package com.pelrofen.dlcardscansdk;

class AppkeyStartTask implements Runnable {
    private AppkeySDK sdk;

    AppkeyStartTask(final AppkeySDK sdk) {
        this.sdk = sdk;
    }

    @Override public final void run() {
        try {
            this.sdk.reportInfo();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
