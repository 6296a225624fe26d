package com.sdk.bean;

public class RestartResult extends BaseBean {
    public RestartResult() {
        super();
    }
}
