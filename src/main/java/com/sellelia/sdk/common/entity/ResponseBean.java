/*
 * Wraps a device reply as a transport error-code string plus a JSON data string, together with the
 * callback meant to receive it. The helpers parse data again on every call. getFileName pulls the
 * fileName field, the name and suffix helpers build on it, and isSucc checks the JSON errCode.
 * Parse failures are logged and turned into an empty string or false rather than thrown.
 */
package com.sellelia.sdk.common.entity;

import com.sellelia.sdk.ble.api.IResponseResultCallback;
import com.sellelia.sdk.common.util.DateUtil;
import com.sellelia.sdk.common.util.DebugLog;
import com.sellelia.sdk.common.util.StringUtil;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBean {


    //错误码
    private String errCode;

    //返回结果数据
    private String data;

    //执行回调函数
    private IResponseResultCallback mResultCallback;

    /**
     * Transport-level success code that isSucc compares errCode against.
     */
    private final String CODE_SUCCESS = "000";



    public ResponseBean(String errCode,String data, IResponseResultCallback resultCallback){
        this.errCode = errCode;
        this.data = data;
        this.mResultCallback = resultCallback;
    }

    public String getData() {
        return data;
    }

    /**
     * 根据文件名中的时间生成显示名称
     * @return 文件名为空时返回空串
     */
    public String getDataFileName() {
        String fileName = getFileName();
        if(!StringUtil.isEmpty(fileName)){

            //去掉文件后缀
            fileName = fileName.replace(".sbc","");
            // replace removes every occurrence of .sbc, not only a trailing one, before the rest
            // is parsed with the yyyy_MM_dd_HH_mm_ss pattern.
            long l = DateUtil.getDateLine(fileName, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"));
            String ft = DateUtil.getDateFomat(l,"MM月dd日")+" A1录音";
            DebugLog.e("*****",""+ft);
            return ft;
        }

        return "";

    }

    /**
     * Unlike getDataFileName, this takes the name as an argument and makes no empty check, so a
     * null fileName throws NullPointerException from replace.
     */
    public long getDataL(String fileName) {
        //去掉文件后缀
        fileName = fileName.replace(".sbc","");
        return DateUtil.getDateLine(fileName, new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"));
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * 从json中获取文件名称 如 2018_02_01_17_20_46.sbc
     * @return
     */
    public String getFileName() {

        //{"errCode":0,"fileName":"2018_02_01_17_20_46.sbc","optNum":3,"opt":19}
        if(!StringUtil.isEmpty(data)){
            JSONObject object;
            try {
                // Malformed data throws JSONException, which is caught below, so the method falls
                // back to an empty string.
                object = new JSONObject(data);
                if(object != null){
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case gives an empty string.
                    if(!object.isNull("fileName")){
                        String fileName = object.getString("fileName");
                        return fileName;
                    }
                }
            } catch (JSONException e) {
                DebugLog.i("bean","",e);
            }
        }

        return "";
    }

    /**
     * 获取文件名称 不包括后缀
     * @return
     */
    public String getFileNameWithoutSuffix() {
        String fileName = getFileName();
        if(!StringUtil.isEmpty(fileName)){
            // The i > 0 test rejects names without .sbc and a bare ".sbc" with nothing before it.
            // For example, 2018_02_01_17_20_46.sbc gives i = 19 and returns 2018_02_01_17_20_46.
            int i = fileName.lastIndexOf(".sbc");
            if(i > 0){
                fileName = fileName.substring(0,i);
                return fileName;
            }
        }
        return "";
    }

    /**
     * 获取文件名称后缀
     * @return
     */
    public String getFileSuffix() {
        String fileName = getFileName();
        if(!StringUtil.isEmpty(fileName)){
            int i = fileName.lastIndexOf(".sbc");
            if(i > 0){
                // Returns everything from the last .sbc to the end, so a.sbc.bak gives i = 1 and
                // yields .sbc.bak.
                fileName = fileName.substring(i);
                return fileName;
            }
        }
        return "";
    }


    public IResponseResultCallback getResultCallback() {
        return mResultCallback;
    }

    /**
     * 是否成功
     * @return
     */
    public boolean isSucc() {
        // Success needs both layers: errCode must equal "000", and the JSON data must hold an
        // errCode that getInt reads as 0. A missing key, a value that is not an int, or bad JSON
        // all give false.
        if(CODE_SUCCESS.equals(errCode)){
            if(!StringUtil.isEmpty(data)){
                try {
                    JSONObject object = new JSONObject(data);
                    if(object != null){
                        if(!object.isNull("errCode")){
                            int o = object.getInt("errCode");
                            if(o == 0){
                                return true;
                            }

                        }
                    }
                } catch (JSONException e) {
                    DebugLog.i("bean","",e);
                }
            }
        }

        return false;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setResultCallback(IResponseResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    @Override
    public String toString() {
        return "ResponseBean{" +
                "errCode='" + errCode + '\'' +
                ", data='" + data + '\'' +
                ", mResultCallback=" + mResultCallback +
                ", CODE_SUCCESS='" + CODE_SUCCESS + '\'' +
                '}';
    }



}
