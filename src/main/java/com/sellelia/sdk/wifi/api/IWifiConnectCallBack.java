/*
 * Callback contract for a Wi-Fi connect outcome: success, error, or Wi-Fi not enabled.
 */
package com.sellelia.sdk.wifi.api;

public interface IWifiConnectCallBack {
    void onWiFiConnectedSuccess();
    void onWiFiConnectedError();
    void onWiFiNotOpen();
}
