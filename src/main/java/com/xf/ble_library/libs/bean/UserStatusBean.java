package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

/**
 * The logged-in user's state on the backend (quality/user/getUserSituation); userId binds devices.
 */
public class UserStatusBean extends TansJson {

    private long userId;

    public long getUserId() {
        return userId;
    }
}
