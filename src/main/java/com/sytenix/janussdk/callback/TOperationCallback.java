/*
 * Base for callbacks without a result: background code calls onSuccessHandler or onErrorHandler,
 * which post to one main-looper Handler shared by all instances, so subclass onSuccess and onError
 * run on the main thread, after the posting call returns.
 */
package com.sytenix.janussdk.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * @desc 无返回值统一回调
 *
 */
public abstract class TOperationCallback {

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onError(int errCode, String errMsg);

    public final void onErrorHandler(final int errCode, final String errMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(errCode, errMsg);
            }
        });
    }

    public abstract void onSuccess();

    public final void onSuccessHandler() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }
}
