/*
 * Turns a request map into JSON text followed by one NUL character; a null map gives an empty
 * string.
 */
package com.sellelia.sdk.ble.util;

import com.sellelia.sdk.common.consts.BleConstants;
import com.sellelia.sdk.common.util.DebugLog;

import java.util.Map;

import org.json.JSONObject;

public class RequestDataPacket {
    public static String getRequestData(Map requestParam) {
        String requestPacket = "";
        if (requestParam != null) {
            String requestJson = (new JSONObject(requestParam)).toString();
            // For example, {"opt":62002} becomes that text plus '\0', one character longer.
            requestPacket = requestJson + BleConstants.RESULT_SUFFIX;
            DebugLog.e("packet ", requestPacket + "");
        }
        return requestPacket;
    }
}
