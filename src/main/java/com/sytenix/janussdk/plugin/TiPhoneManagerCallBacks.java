package com.sytenix.janussdk.plugin;

import com.sytenix.janussdk.bean.LoginResultBean;

/**
 * The answer to TiPhone.loginTiPhone: onNext with code 200 or a ResultCode, onError when the platform
 * could not be reached or read.
 */
public interface TiPhoneManagerCallBacks {
    void onError(String error);

    void onNext(LoginResultBean loginResultBean);
}
