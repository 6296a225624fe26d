package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

/**
 * Details of one file on a recorder, as the device sends them in JSON.
 */
public class B1FileDetailsBean extends TansJson {

    private long size;

    public long getSize() {
        return size;
    }
}
