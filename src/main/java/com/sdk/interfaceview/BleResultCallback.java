/*
 * Callback that receives either a BaseResponseBean on success or an integer error code on failure.
 */
package com.sdk.interfaceview;

import com.sdk.bean.BaseResponseBean;

public interface BleResultCallback {
    void onResult(BaseResponseBean responseBean);

    void onError(int errorCode);
}
