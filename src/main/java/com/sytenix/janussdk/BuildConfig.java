package com.sytenix.janussdk;

/**
 * 自动生成的代码, 勿改动这里的数据
 */
public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.sytenix.janussdk";

    public static final boolean DEBUG = false;

    public static final String FLAVOR = "ClinkDefault";

    public static final String FLAVOR_backend_target = "Clink";
    public static final String FLAVOR_customer_facing = "Default";
    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "10.2.7.2";

    /**
     * 版本描述
     */
    public static final String SDK_VERSION_DESCRIPTION = "正式发布版本";
    public static final String URL = "https://api-6.example";

}
