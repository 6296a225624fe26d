/*
 * Reply reporting two track counts, a stored amount and a cached amount, on top of the shared
 * error and command fields.
 */
package com.sellelia.sdk.common.entity;

/**
 * 获取轨迹量
 */
public class TrackInfoResult extends BaseBean {

    //存储的轨迹量
    private int saveNum;
    //缓存的轨迹量
    private int cacheNum;

    /**
     * 缓存的轨迹量
     * @return
     */
    public int getCacheNum() {
        return cacheNum;
    }

    /**
     * 存储的轨迹量
     * @return
     */
    public int getSaveNum() {
        return saveNum;
    }

    public void setCacheNum(int cacheNum) {
        this.cacheNum = cacheNum;
    }

    public void setSaveNum(int saveNum) {
        this.saveNum = saveNum;
    }

    @Override
    public String toString() {
        // Only the two counts are printed; the inherited error and command fields are left out.
        return "TrackInfoResult{" +
                "saveNum=" + saveNum +
                ", cacheNum=" + cacheNum +
                '}';
    }
}
