/*
 * Same main-thread delivery as TOperationCallback but carrying a value of type T: onSuccessHandler
 * captures the object and posts onSuccess(object) to a static main-looper Handler, and
 * onErrorHandler does the same with the code and message.
 */
package com.sytenix.janussdk.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * @desc 有返回值统一回调
 *
 */
public abstract class TResultCallback<T> {

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onError(int errCode, String errMsg);

    public final void onErrorHandler(final int code, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(code, error);
            }
        });
    }

    public abstract void onSuccess(T object);

    public final void onSuccessHandler(final T object) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(object);
            }
        });
    }
}
