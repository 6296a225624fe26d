package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

/**
 * The login answer (xf-quality-auth/login/freeLogin): the user, plus the CRM role the app logged
 * in with. Cached as its JSON by CacheManager.
 */
public class LoginBaseDataBean extends TansJson {

    private UserInfo userInfo;
    private String crmRole;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getCrmRole() {
        return crmRole;
    }

    public void setCrmRole(String crmRole) {
        this.crmRole = crmRole;
    }

    public static class UserInfo extends TansJson {

        private String id;
        private String name;
        private String loginName;
        private String orgCode;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getOrgCode() {
            return orgCode;
        }
    }
}
