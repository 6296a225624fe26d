/*
 * Base type for the notification parsers that NotifyMessageFactory returns, each turning JSON into
 * a BaseBean.
 */
package com.sdk.message;

import com.sdk.bean.BaseBean;

public abstract class AbsNotifyMessage {
    /**
     * 获取结果
     */
    public abstract BaseBean parseResult(String json);

}
