package com.iflytek.icasekit.alibity.model;

import com.iflytek.icasekit.utils.GsonUtil;

import java.io.UnsupportedEncodingException;

public abstract class BaseRequest {
    public int optNum;
    public int opt;

    public byte[] getBytes() throws UnsupportedEncodingException {
        String jsonText = getRequestText();
        //转换一下，末尾带一个\u0000
        jsonText += "\u0000";
        byte[] data = jsonText.getBytes("utf-8");
        return data;
    }

    public String getRequestText() {
        return GsonUtil.toJsonStr(this);
    }
}
