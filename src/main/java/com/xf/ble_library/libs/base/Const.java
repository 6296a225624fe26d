/*
 * Static app-wide settings: the base URL choice flag and its two URLs, a mutable base URL, app
 * credentials, storage key names and an SDK version string. Fields that are not final can be
 * reassigned at runtime by any code.
 */
package com.xf.ble_library.libs.base;

public class Const {

    public static int BASE_URL_TYPE = 1;

    public static final String BASE_URL_T = "http://api-test.example/";

    public static final String BASE_URL_P = "http://api-prod.example/";

    public static String mBaseUrl;

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static String XfUser = "xfuser";

    public static String XfUser_my = "xfuser_my";

    public static String XfConfig = "xfconfig";

    public static String Sdk_version = "1.4.5";

}
