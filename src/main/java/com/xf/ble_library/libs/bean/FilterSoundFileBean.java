/*
 * One recording entry with name, duration, start and end times, and an upload flag, extending
 * TansJson.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

public class FilterSoundFileBean extends TansJson {

    /**
     * Stored as a long, with no unit stated here.
     */
    private long duration;
    /**
     * Start and end times are strings and are not checked against duration.
     */
    private String endTime;
    /**
     * Defaults to false until set.
     */
    private boolean needUpload;
    private String soundName;
    private String startTime;

    public long getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNeedUpload(boolean needUpload) {
        this.needUpload = needUpload;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
