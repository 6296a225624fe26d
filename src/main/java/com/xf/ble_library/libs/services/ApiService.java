/*
 * Retrofit interface declaring the backend endpoints for sound records, login, device binding,
 * system config and OSS upload signing, each returning an RxJava Observable of BaseResponse.
 * Methods marked FormUrlEncoded send Field or FieldMap values as form fields, Body methods send a
 * serialized object, and Query values are added to the URL. Three methods share quality/sound/list
 * and differ only in the query parameters they pass. getSoundList sends its page number under the
 * lower-case name currentpage, so the name must match the server's parameter exactly.
 */
package com.xf.ble_library.libs.services;

import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.bean.BindDeviceBean;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.FilterSoundFileBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordListBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.bean.UserStatusBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL of the Retrofit
 * instance that creates this service.
 */
public interface ApiService {




    /**
     * Every map entry becomes one form field; Retrofit accepts FieldMap only on a FormUrlEncoded
     * method.
     */
    @FormUrlEncoded
    @POST("quality/sound/addSound")
    Observable<BaseResponse<RecordsBean>> uploadRecord(@FieldMap Map<String, String> map);


    /**
     * Declared with a raw BaseResponse, so no typed data is parsed out of this reply.
     */
    @FormUrlEncoded
    @POST("quality/sound/updateUploadStartTime")
    Observable<BaseResponse> updateUploadStartTime(@FieldMap Map<String, String> map);

    /**
     * Takes no parameters; the parsed ConfigBean arrives as the response data.
     */
    @GET("quality/config/getSystemConfig")
    Observable<BaseResponse<ConfigBean>> getSystemConfig();

    /**
     * Both values go in the URL query string rather than a form body, and the reply is an untyped
     * BaseResponse.
     */
    @GET("xf-quality-auth/login/freeLogin")
    Observable<BaseResponse> freeLogin(@Query("loginNo") String loginNo,@Query("roleCode") String roleCode);

    /**
     * The login name and password are sent as form fields, and the login data comes back as
     * LoginBaseDataBean.
     */
    @FormUrlEncoded
    @POST("xf-quality-auth/login/passwordLogin")
    Observable<BaseResponse<LoginBaseDataBean>> loginNew(@Field("loginName") String loginName, @Field("password") String password);

    //查询登录用户情况
    @GET("quality/user/getUserSituation")
    Observable<BaseResponse<UserStatusBean>> getUserSituation(@Query("loginNo") String loginNo,@Query("uapId") String uapId);

    //绑定工牌
    @POST("quality/device/bindDevice")
    Observable<BaseResponse> bindDevice(@Body Map<String,String> map);

    //更新已绑定工牌信息
    @POST("quality/device/updateBindedDeviceInfo")
    Observable<BaseResponse> updateBindDevice(@Body Map<String,String> map);

    //根据用户id获取绑定工牌列表
    @GET("quality/device/getBindingDeviceList")
    Observable<BaseResponse<List<BindDeviceBean>>> getBindingDeviceList(@Query("loginNo") String loginNo);

    //获取OSS上传签名
    @FormUrlEncoded
    @POST("quality/oss/objectInfo")
    Observable<BaseResponse> upLoadObjectInfo(@FieldMap Map<String, String> map);

    //筛选录音
    @POST("quality/sound/filterSound")
    Observable<BaseResponse<List<FilterSoundFileBean>>> filterSound(@Body List<FilterSoundFileBean> array);


    // 最后一条录音记录时间
    @POST("quality/sound/findSoundLastUpdateTime")
    Observable<BaseResponse<String>> lastRecordTime(@Query("deviceId") String deviceId);

    //录音列表
    @GET("quality/sound/list")
    Observable<BaseResponse<RecordListBean>> getSoundList(@Query("currentpage") int currentPage, @Query("size") int size, @Query("loginNo") String loginNo, @Query("endTime") String endTime, @Query("startTime") String startTime, @Query("fileUploadStatus") String fileUploadStatus, @Query("isBoundFollow") String isBoundFollow, @Query("recordSource") String recordSource);

    //未上传录音列表
    @GET("quality/sound/list")
    Observable<BaseResponse<RecordListBean>> getSoundListUn(@Query("currentpage") int currentPage, @Query("size") int size, @Query("deviceId") String deviceId, @Query("fileUploadStatus") int fileUploadStatus);


    //未上传录音列表
    @GET("quality/sound/list")
    Observable<BaseResponse<RecordListBean>> getUserSoundListUn(@Query("loginNo") String loginno,@Query("currentpage") int currentPage, @Query("size") int size, @Query("fileUploadStatus") int fileUploadStatus);


    //录音详情
    @FormUrlEncoded
    @POST("quality/sound/getSoundInfo")
    Observable<BaseResponse<List<RecordsBean>>> getSoundInfo(@Field("voiceId") String voiceId);

    //录音修改
    @FormUrlEncoded
    @POST("quality/sound/updateSoundName")
    Observable<BaseResponse> modifyRecord(@FieldMap Map<String, String> map);


}
