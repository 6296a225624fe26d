/*
 * Wraps the app's HTTP calls for device binding, recordings, system config and login in one shared
 * instance. Each public method builds an ApiService from RetrofitClient (RetrofitClientFree for
 * login), runs the request on a background scheduler, and hands the parsed BaseResponse to a
 * listener or to CacheManager. getUserInfo caches the logged-in user and then chains
 * getUserSituation. getBindDevices and getUserSoundListUn read that cached user, so they expect a
 * successful login first. Failures are logged, and only some calls also toast or notify their
 * listener. bindDevicesList is the only shared state, and getBindDevices fills it asynchronously.
 */
package com.xf.ble_library.libs.utils;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.xf.ble_library.libs.base.mvp.BaseResponse;
import com.xf.ble_library.libs.bean.BindDeviceBean;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.RecordListBean;
import com.xf.ble_library.libs.bean.UserStatusBean;
import com.xf.ble_library.libs.interfaceView.BleConnectSuccessListener;
import com.xf.ble_library.libs.interfaceView.GetBindListListener;
import com.xf.ble_library.libs.interfaceView.GetUserInfoListener;
import com.xf.ble_library.libs.interfaceView.LastRecordTimeListener;
import com.xf.ble_library.libs.interfaceView.RecordListListener;
import com.xf.ble_library.libs.interfaceView.UserSoundListUnListener;
import com.xf.ble_library.libs.net.RetrofitClient;
import com.xf.ble_library.libs.net.RetrofitClientFree;
import com.xf.ble_library.libs.services.ApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleNetUtils {

    private static String TAG = BleNetUtils.class.getSimpleName();

    /**
     * Holds the last non-empty bound-device list received by getBindDevices. It starts empty, and
     * each such response replaces it rather than merging into it.
     */
    private List<BindDeviceBean> bindDevicesList = new ArrayList<>();

    /**
     * Private, so the only instance is the one held by SingInstance.
     */
    private BleNetUtils() {

    }

    /**
     * Holder class: the JVM initializes it, and so creates the instance, once, on the first
     * getInstance call.
     */
    private static class SingInstance {
        private static final BleNetUtils instance = new BleNetUtils();
    }

    public static BleNetUtils getInstance() {
        return BleNetUtils.SingInstance.instance;
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped, so the
     * request cannot be cancelled and its callbacks may run after the caller is gone.
     */
    @SuppressLint("CheckResult")
    public void bindInfo(Map<String, String> map, final BleConnectSuccessListener listener) {
        // Posts the binding map. On code 0 it calls connectSuccess, on any other code it toasts
        // the server message and calls close, and on a network or parse error it also calls close,
        // so a non-null listener hears one of the two in each case.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .bindDevice(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // doOnError only logs; the error still reaches the error Consumer passed
                        // to subscribe, so each failure here and in the other methods is logged
                        // twice.
                        LogUtil.d(TAG, " bindInfo" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse response) throws Exception {
                                   if (response.getCode() == 0) {
                                       if (listener != null) {
                                           listener.connectSuccess();
                                       }
                                   } else {
                                       // The toast runs on the main thread because of
                                       // observeOn(mainThread) above.
                                       UIUtils.showToast(response.getMsg());
                                       if (listener != null) {
                                           listener.close();
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (listener != null) {
                                    listener.close();
                                }
                                LogUtil.d(TAG, " bindInfo请求异常=" + throwable.getMessage());
                            }
                        });
    }

    /**
     * Requires a cached user, because getUserInfo() on the result of getUser is dereferenced
     * directly. The list arrives later, so calling getBindDevicesList right after this still
     * returns the previous list.
     */
    public void getBindDevices() {
        LoginBaseDataBean user = CacheManager.getInstance().getUser();
        BleNetUtils.getInstance().getBindInfo(user.getUserInfo().getLoginName(), new GetBindListListener() {
            @Override
            public void getList(List<BindDeviceBean> list) {
                // Reached only for a non-empty list (see getBindInfo), so an empty server answer
                // keeps the old list.
                bindDevicesList = list;
            }
        });
    }

    /**
     * Returns the field itself, so callers share the list object that the callback stored.
     */
    public List<BindDeviceBean> getBindDevicesList() {
        return bindDevicesList;
    }

    @SuppressLint("CheckResult")
    public void getBindInfo(String name, final GetBindListListener listener) {
        // Requests the bound devices for a login name on a new thread and delivers the result on
        // the main thread.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .getBindingDeviceList(name)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.d(TAG, " 获取当前门店设备异常" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<List<BindDeviceBean>>>() {
                               @Override
                               public void accept(BaseResponse<List<BindDeviceBean>> response) throws Exception {
                                   // Logs the list size, treating a null list as 0.
                                   LogUtil.d(TAG, " 获取当前门店设备 列表" + (response.getData() == null ? 0 : response.getData().size()));
                                   // The listener is skipped for null or empty data. For example,
                                   // a response with 0 devices produces no callback at all, just
                                   // as a failed request does.
                                   if ((response.getData() != null && response.getData().size() > 0) && listener != null) {
                                       listener.getList(response.getData());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtil.d(TAG, " 获取当前门店设备 列表异常=" + throwable.getMessage());
                            }
                        });
    }

    @SuppressLint("CheckResult")
    public void getSoundList(String deviceUserName, final RecordListListener listener) {
        // Fetches records for a device user name with the fixed arguments 1, 20 and 0. Unlike the
        // other methods it also observes on a new thread, so the listener runs off the main
        // thread.
        RetrofitClient.getInstance().getRetrofit()
                .create(ApiService.class).getSoundListUn(1, 20, deviceUserName, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.d(TAG, " getSoundList请求异常=" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<RecordListBean>>() {
                               @Override
                               public void accept(BaseResponse<RecordListBean> listBaseResponse) throws Exception {
                                   LogUtil.d(TAG, "根据设备用户名未上传文件下载列表==" + listBaseResponse.toString());
                                   // The callback fires only for code 0 with at least one record;
                                   // any other outcome is only logged.
                                   if (listBaseResponse.getCode() == 0 && listBaseResponse.getData() != null
                                           && listBaseResponse.getData().getRecords().size() > 0) {

                                       if (listener != null) {
                                           listener.getRecordList(listBaseResponse.getData().getRecords());
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtil.d(TAG, " getSoundList请求异常=" + throwable.getMessage());
                            }
                        });
    }

    @SuppressLint("CheckResult")
    public void getSystemConfig() {
        // Loads the system config on the io scheduler and caches it.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .getSystemConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "获取录音时长配置" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<ConfigBean>>() {
                               @Override
                               public void accept(BaseResponse<ConfigBean> appBaseDataBeanBaseResponse) throws Exception {
                                   // Stores getData() without checking the response code;
                                   // saveSystemConfig then calls toString on it.
                                   CacheManager.getInstance().saveSystemConfig(appBaseDataBeanBaseResponse.getData());
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(TAG, "获取录音时长配置" + throwable.getMessage());
                            }
                        });

    }

    @SuppressLint("CheckResult")
    public void getUserInfo(String name, String roleCode, final GetUserInfoListener listener) {
        // This is the only call here that goes through RetrofitClientFree instead of
        // RetrofitClient.
        RetrofitClientFree.getInstance().getRetrofit().create(ApiService.class)
                .freeLogin(name, roleCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.d(TAG, " 请求异常=" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse baseResponseBean) {
                                   LogUtil.e(TAG, "登陆成功" + baseResponseBean.toString());
                                   // Code 0 is success, 1600 toasts the data's text, and any other
                                   // code toasts a generic message with the code appended; for
                                   // example, 500 gives a message ending in ":500". success() is
                                   // called only on code 0 with a parsed bean.
                                   if (baseResponseBean.getCode() == 0) {
                                       // getData() on the raw BaseResponse is untyped, so it is
                                       // serialized back to JSON and parsed again into a
                                       // LoginBaseDataBean.
                                       LoginBaseDataBean bean = new Gson().fromJson(new Gson().toJson(baseResponseBean.getData()), LoginBaseDataBean.class);
                                       if (bean != null) {
                                           // roleCode is not taken from the response, so it is
                                           // copied into the bean before caching.
                                           bean.setCrmRole(roleCode);
                                           // Caches the user first, because getUserSituation,
                                           // getBindDevices and getUserSoundListUn all read it.
                                           CacheManager.getInstance().saveUser(bean);
                                           // Starts a second request. success() below fires
                                           // without waiting for it, so the cached user status may
                                           // still be the old one when the listener runs.
                                           getUserSituation(bean.getUserInfo().getLoginName(), bean.getUserInfo().getId());
                                           if (listener != null) {
                                               listener.success();
                                           }
                                       }
                                   } else if (baseResponseBean.getCode() == 1600) {
                                       UIUtils.showToast(baseResponseBean.getData().toString());
                                   } else {
                                       UIUtils.showToast("获取数据异常:" + baseResponseBean.getCode());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtil.d(TAG, " 请求异常=" + throwable.getMessage());
                            }
                        });
    }

    @SuppressLint("CheckResult")
    public void getUserSituation(String loginName, String userId) {
        // Fetches the user's status and caches getData() without checking the code; errors are
        // only logged.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .getUserSituation(loginName, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "获取录音时长配置" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<UserStatusBean>>() {
                               @Override
                               public void accept(BaseResponse<UserStatusBean> appBaseDataBeanBaseResponse) throws Exception {
                                   CacheManager.getInstance().saveUserSituation(appBaseDataBeanBaseResponse.getData());
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(TAG, "获取录音时长配置" + throwable.getMessage());
                            }
                        });

    }

    @SuppressLint("CheckResult")
    public void getUserSoundListUn(final boolean isFirst, final UserSoundListUnListener listener) {
        // When no user is cached, the method does nothing at all: no request, callback or log.
        LoginBaseDataBean user = CacheManager.getInstance().getUser();
        if (user != null) {
            // Follows the same pattern as getSoundList, but is keyed by the cached login name and
            // delivers its result on the main thread.
            RetrofitClient.getInstance().getRetrofit()
                    .create(ApiService.class).getUserSoundListUn(user.getUserInfo().getLoginName(), 1, 20, 0)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtil.d(TAG, " 请求异常=" + throwable.getMessage());
                        }
                    })
                    .subscribe(new Consumer<BaseResponse<RecordListBean>>() {
                                   @Override
                                   public void accept(BaseResponse<RecordListBean> listBaseResponse) throws Exception {
                                       LogUtil.d(TAG, "根据设备用户名未上传文件下载列表==" + listBaseResponse.toString());
                                       if (listBaseResponse.getCode() == 0 && listBaseResponse.getData() != null
                                               && listBaseResponse.getData().getRecords().size() > 0) {

                                           if (listener != null) {
                                               // isFirst is not used here; it is only handed back
                                               // to the listener along with the records.
                                               listener.getUserRecordList(listBaseResponse.getData().getRecords(), isFirst);
                                           }
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtil.d(TAG, " 请求异常=" + throwable.getMessage());
                                }
                            });
        }
    }

    @SuppressLint("CheckResult")
    public void lastRecordTime(String deviceUserName, final LastRecordTimeListener listener) {
        // Fetches the last record time for a device user name.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class)
                .lastRecordTime(deviceUserName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "获取录音时lastRecordTime" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse<String>>() {
                               @Override
                               public void accept(BaseResponse<String> appBaseDataBeanBaseResponse) throws Exception {
                                   // Passes getData() whatever the response code, so the listener
                                   // may receive null.
                                   if (listener != null) {
                                       listener.getLastRecordTime(appBaseDataBeanBaseResponse.getData());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.e(TAG, "获取录音时长lastRecordTime" + throwable.getMessage());
                            }
                        });
    }

    @SuppressLint("CheckResult")
    public void updateBindDevice(Map<String, String> map, final BleConnectSuccessListener listener) {
        // Same flow as bindInfo, but against updateBindDevice. A non-zero code only toasts and a
        // request error only logs; close is never called, so the listener hears nothing on
        // failure.
        RetrofitClient.getInstance().getRetrofit().create(ApiService.class).updateBindDevice(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtil.d(TAG, " 添加设备绑定信息" + throwable.getMessage());
                    }
                })
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse response) throws Exception {
                                   if (response.getCode() == 0) {
                                       if (listener != null) {
                                           listener.connectSuccess();
                                       }
                                   } else {
                                       UIUtils.showToast(response.getMsg());
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtil.d(TAG, " 添加设备绑定请求异常=" + throwable.getMessage());
                            }
                        });
    }
}
