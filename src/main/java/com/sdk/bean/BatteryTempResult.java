/*
 * Device result that adds a battery temperature int to the inherited BaseBean error and operation
 * fields.
 */
package com.sdk.bean;

public class BatteryTempResult extends BaseBean {
    private int batTemp;

    public int getBatTemp() {
        return batTemp;
    }

    public void setBatTemp(int batTemp) {
        this.batTemp = batTemp;
    }
}
