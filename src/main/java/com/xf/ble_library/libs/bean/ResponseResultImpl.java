package com.xf.ble_library.libs.bean;

import com.google.gson.Gson;
import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.common.entity.ResponseBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The B1 pen's twin of GpResponseResultImpl: collects the device file list chunk by chunk, keyed by
 * file name, and passes the whole list to onResult(List) on the last chunk. The pen has no rename
 * command, so its files are delivered as they are named.
 */
public class ResponseResultImpl implements IResponseResultCallback {

    private Map<String, B1ListBean> list = new LinkedHashMap<>();

    /**
     * 文件列表回调返回文件列表信息
     */
    protected void onResult(List<B1ListBean> fileList) {

    }

    /**
     * 错误回调，供子类重写
     */
    protected void onError(String errorCode, String errorMsg) {
    }

    @Override
    public void onError(int stateCode) {
        onError(String.valueOf(stateCode), "");
    }

    @Override
    public void onResult(ResponseBean responseBean) {
        if (!responseBean.isSucc()) {
            onError(responseBean.getErrCode(), "");
            return;
        }
        A1FilesList response = new Gson().fromJson(responseBean.getData(), A1FilesList.class);
        if (response.getList() != null) {
            for (B1ListBean b : response.getList()) {
                list.put(b.getFileName(), b);
            }
        }
        if (response.getIsLast() == 1) {
            onResult(new ArrayList<>(list.values()));
        }
    }
}
