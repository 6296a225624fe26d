/*
 * Supplies the base URL that WatchHttpApi prefixes to its report request paths.
 */
package com.sytenix.janussdk.watch;

class WatchConstants {
    /**
     * 部署地址
     */
    static String getConfigUrl() {
        return  "https://api.example";
    }
}
