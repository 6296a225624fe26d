package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;
import com.xf.ble_library.libs.utils.DateUtils;

/**
 * One file in a recorder's file list. Its name is the recording's start,
 * "yyyy_MM_dd_HH_mm_ss.sbc".
 */
public class B1ListBean extends TansJson {

    private String fileName;
    private long size;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    /**
     * The start time in milliseconds read from the name, 0 when the name holds none.
     */
    public long getTime() {
        String name = fileName == null ? "" : fileName.replaceAll("\\.[^.]*$", "");
        return DateUtils.getInstance().convertToLong(name, DateUtils.TIME_BLE_PEN);
    }
}
