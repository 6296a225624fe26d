/*
 * A read-only bean apart from setSoundName: identifiers, names, start and end times kept as
 * strings, and integer codes for source, upload state and follow-up binding.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

/**
 * A recording as the backend lists it (quality/sound/list); soundCode is the app's own file name.
 */
public class RecordsBean extends TansJson {

    private long id;
    private String voiceId;
    private String soundCode;
    private String soundName;
    /**
     * Times stay as the backend's strings; nothing here parses them.
     */
    private String startTime;
    private String endTime;
    private int recordSource;
    private int fileUploadStatus;
    private int isBoundFollow;

    public long getId() {
        return id;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getSoundCode() {
        return soundCode;
    }

    public String getSoundName() {
        return soundName;
    }

    /**
     * soundName is the one field a caller can change after the bean is filled.
     */
    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getRecordSource() {
        return recordSource;
    }

    public int getFileUploadStatus() {
        return fileUploadStatus;
    }

    public int getIsBoundFollow() {
        return isBoundFollow;
    }
}
