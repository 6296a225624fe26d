/*
 * Reply carrying a batch of track records on top of the shared error and command fields: a send
 * type, how many records are sent, how many remain, and the list itself. Each TrackBean holds an
 * id, a time and a message, all kept as strings with no parsing.
 */
package com.sellelia.sdk.common.entity;

import java.io.Serializable;
import java.util.List;

public class TrackData extends BaseBean {

    /**
     * 发送类型
     */
    private int sendType;
    /**
     * 剩余的轨迹量
     */
    private int remainingNum;
    /**
     * 发送数量
     */
    private int sendNum;
    /**
     * 轨迹
     */
    private List<TrackBean> track;

    public int getRemainingNum() {
        return remainingNum;
    }

    public int getSendNum() {
        return sendNum;
    }

    public int getSendType() {
        return sendType;
    }

    public List<TrackBean> getTrack() {
        return track;
    }

    public void setRemainingNum(int remainingNum) {
        this.remainingNum = remainingNum;
    }

    public void setSendNum(int sendNum) {
        this.sendNum = sendNum;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /**
     * Stores the list by reference, and it may be null. sendNum is not checked against the list's
     * size.
     */
    public void setTrack(List<TrackBean> track) {
        this.track = track;
    }

    /**
     * Serializable like the outer bean, so its entries can be written out along with the reply.
     */
    public static class TrackBean implements Serializable {
        private String eventID;// 轨迹ID
        private String eventTime;//时间
        private String msg;//内容

        public String getEventID() {
            return eventID;
        }

        public String getEventTime() {
            return eventTime;
        }

        public String getMsg() {
            return msg;
        }

        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
