/*
 * Parses a forced power-off notification's JSON into DevicePowerOffResult using a new Gson
 * instance each time; malformed JSON makes Gson throw.
 */
package com.sellelia.sdk.common.util;

import com.google.gson.Gson;
import com.sellelia.sdk.common.entity.DevicePowerOffResult;

public class DevicePowerOffHandler extends AbsNotifyHandler {
    @Override
    public DevicePowerOffResult parseResult(String result) {
        return new Gson().fromJson(result, DevicePowerOffResult.class);
    }
}
