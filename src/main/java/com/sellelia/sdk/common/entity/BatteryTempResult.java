/*
 * Reply holding a battery temperature as a plain int, on top of the shared error and command
 * fields.
 */
package com.sellelia.sdk.common.entity;

/**
 * 获取电池的温度
 */
public class BatteryTempResult extends BaseBean {

    private int batTemp;



    /**
     * 电池的温度
     * @return batTemp
     */
    public int getBatTemp() {
        return batTemp;
    }

    public void setBatTemp(int batTemp) {
        this.batTemp = batTemp;
    }

    @Override
    public String toString() {
        // Prints only batTemp; the inherited errCode, optNum and opt are left out.
        return "BatteryTempResult{" +
                "batTemp=" + batTemp +
                '}';
    }
}
