/*
 * Turns a parameter map into the text sent to the device: the map's JSON form followed by the NUL
 * terminator in BleConstants.RESULT_SUFFIX.
 */
package com.sdk.bean;

import com.sdk.common.consts.BleConstants;
import com.sdk.common.util.BleLog;

import java.util.Map;

import org.json.JSONObject;

public class RequestDataPacket {

    public static String getRequestData(Map args) {
        // A null map gives an empty string, with no suffix and no log line.
        String packet = "";
        if (args != null) {
            packet = new JSONObject(args).toString() + BleConstants.RESULT_SUFFIX;
            BleLog.e("packet ",packet + "");
        }
        return packet;
    }
}
