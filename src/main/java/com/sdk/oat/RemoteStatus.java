/*
 * Status fields of a remote device, printed as JSON through Gson.
 */
package com.sdk.oat;

import com.google.gson.Gson;

import java.io.Serializable;

public class RemoteStatus  implements Serializable {

    public String boardName;
    public String hardwareRev;
    public int batteryThreshold;
    public int versionCode;
    public String versionName;
    public byte featureSupport;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    //default constructor
    public RemoteStatus() {
        // A newly built object has a battery threshold of 30.
        batteryThreshold = 30;
        versionCode = 0;
    }
}
