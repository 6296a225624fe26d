/*
 * Holds one page: its records plus the total and page counts.
 */
package com.xf.ble_library.libs.bean;

import com.xf.ble_library.libs.base.TansJson;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the backend's recording list.
 */
public class RecordListBean extends TansJson {

    /**
     * Initialised empty, so a bean whose records are never set returns an empty list rather than
     * null.
     */
    private List<RecordsBean> records = new ArrayList<>();
    private int total;
    private int pages;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }
}
