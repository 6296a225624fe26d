/*
 * Reads the device's Wi-Fi MAC address, choosing WifiManager on API levels below 23 and the wlan0
 * network interface otherwise. A Throwable on the older path, or a SocketException or
 * NullPointerException on the newer one, is logged and turned into an empty string. Static tables
 * pair property keys with Build values or Build field names. Further static fields sit alongside
 * for shared hash and cache state.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.iflytek.xiot.client.param.HashParam;
import com.iflytek.xiot.client.util.XiotLog;

import java.net.NetworkInterface;
import java.net.SocketException;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    public static String[][] charReplacements                   = new String[][]{
      {"=", ":"},
      {",", "_"}
    };
    /**
     * Build values are read once, when the class is initialized.
     */
    public static String[][] osBuildProps = new String[][] {
            {"os.manufact", Build.MANUFACTURER},
            {"os.model", Build.MODEL},
            {"os.product", Build.PRODUCT},
            {"os.display", Build.DISPLAY},
            {"os.host", Build.HOST},
            {"os.id", Build.ID},
            {"os.device", Build.DEVICE},
            {"os.board", Build.BOARD},
            {"os.brand", Build.BRAND},
            {"os.user", Build.USER},
            {"os.type", Build.TYPE},
    };
    /**
     * Unlike osBuildProps, the second column holds Build field names as text, not their values.
     */
    private static String[][] osHardwareProps = new String[][] {
            {"os.cpu", "CPU_ABI"},
            {"os.cpu2", "CPU_ABI2"},
            {"os.serial", "SERIAL"},
            {"os.hardware", "HARDWARE"},
            {"os.bootloader", "BOOTLOADER"},
            {"os.radio", "RADIO"},
    };

    private static HashParam hashParam = new HashParam();
    private static boolean loaded = false;

    private static String cachedMacAddress = null;
    private static String cachedHash = null;

    public static String getMacAddress2(Context context) {

        // Below API 23 the address comes from WifiManager's connection info; newer levels read the
        // interface directly.
        if (Build.VERSION.SDK_INT < 23) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                return wifiMgr.getConnectionInfo().getMacAddress();
            }catch (Throwable e) {
                XiotLog.d(TAG, "Failed to get mac Info"); // don't print stacktrace
            }

        } else {

            try {
                // With no interface named wlan0, an empty string is returned rather than null.
                NetworkInterface ne = NetworkInterface.getByName("wlan0");
                if (ne == null)
                    return "";
                // A null hardware address makes the loop throw NullPointerException, which the
                // catch below turns into an empty string.
                byte[] macByte = ne.getHardwareAddress();
                //转换为字符串
                StringBuffer buffer = new StringBuffer();
                for (byte b : macByte) {
                    // Each byte becomes two lowercase hex digits and a colon, so six bytes give a
                    // 17-character string after the trailing colon is removed.
                    buffer.append(String.format("%02x:", b));
                }
                if (buffer.length() > 0) {
                    buffer.deleteCharAt(buffer.length() - 1);
                }
                String str = buffer.toString();
                // An empty address array leaves the buffer empty, so the result is "".
                if (str != null && str.length() > 0)
                    return str;

                return "";

            } catch (SocketException e) {
                XiotLog.d(TAG, "getinfo", e);
            } catch (NullPointerException e) {
                XiotLog.d(TAG, "getinfo", e);
            }
        }

        // Reached only after a caught exception on either path.
        return "";
    }
}
