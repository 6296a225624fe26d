/*
 * Device result that adds a battery level int to the inherited BaseBean fields.
 */
package com.sdk.bean;

public class LowPowerResult extends BaseBean {
    private int batLevel;

    public int getBatLevel() {
        return batLevel;
    }

    public void setBatLevel(int batLevel) {
        this.batLevel = batLevel;
    }
}
