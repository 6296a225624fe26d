/*
 * Persists the logged-in user, the user's status and the system config as strings in the default
 * MMKV store, and rebuilds them with Gson on read. One instance from the SingInstance holder
 * shares a single MMKV handle.
 */
package com.xf.ble_library.libs.utils;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.xf.ble_library.libs.base.Const;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.LoginBaseDataBean;
import com.xf.ble_library.libs.bean.UserStatusBean;

public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    private final MMKV kv;

    private CacheManager() {
        // MMKV must be initialized before the first getInstance call, or defaultMMKV cannot open
        // the store.
        kv = MMKV.defaultMMKV();
    }

    public static CacheManager getInstance() {
        return CacheManager.SingInstance.instance;
    }


    public ConfigBean getConfigBean() {
        String user = null;
        if (kv != null) {
            user = kv.decodeString(Const.XfConfig);
        }
        LogUtil.d(TAG, "缓存本地用户信息状态配置信息==" + user);
        // A missing key leaves the string null, and Gson returns null for null input, so callers
        // get null instead of an exception.
        return new Gson().fromJson(user, ConfigBean.class);
    }

    public LoginBaseDataBean getUser() {
        String user = null;
        if (kv != null) {
            user = kv.decodeString(Const.XfUser);
        }

        LogUtil.d(TAG, "缓存本地用户信息==" + user);
        return new Gson().fromJson(user, LoginBaseDataBean.class);
    }

    public UserStatusBean getUserSituation() {
        String user = null;
        if (kv != null) {
            user = kv.decodeString(Const.XfUser_my);
        }

        LogUtil.d(TAG, "缓存本地用户信息状态信息==" + user);
        return new Gson().fromJson(user, UserStatusBean.class);
    }

    public void saveSystemConfig(ConfigBean system) {
        // Stores the object's toString output. The getters parse this text with Gson, so it must
        // be JSON that matches the bean.
        kv.encode(Const.XfConfig, system.toString());
    }

    public void saveUser(LoginBaseDataBean user) {
        kv.encode(Const.XfUser, user.toString());
    }

    public void saveUserSituation(UserStatusBean situation) {
        kv.encode(Const.XfUser_my, situation.toString());
    }

    private static class SingInstance {
        private static final CacheManager instance = new CacheManager();
    }
}
