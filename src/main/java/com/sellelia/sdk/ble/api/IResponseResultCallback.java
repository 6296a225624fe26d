/*
 * Base callback: onResult gets a ResponseBean, and onError gets an integer error code.
 */
package com.sellelia.sdk.ble.api;

import com.sellelia.sdk.common.entity.ResponseBean;

public interface IResponseResultCallback {
    void onResult(ResponseBean data);

    void onError(int error);
}
