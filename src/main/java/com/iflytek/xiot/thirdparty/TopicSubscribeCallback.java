/*
 * Subscription listener that logs each outcome and reports it to the owning Device through
 * onTopicSubscribed. It passes true only on success, and false on failure or on timeout.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.XIotQos;
import com.iflytek.xiot.client.XIotTopic;
import com.iflytek.xiot.client.util.XiotLog;

public class TopicSubscribeCallback extends XIotTopic {

    private static final String TAG = TopicSubscribeCallback.class.getSimpleName();

    private final Device client;

    public TopicSubscribeCallback(String topic, XIotQos qos, Device client) {
        super(topic, qos);

        this.client = client;
    }

    @Override
    public void onFailure() {
        XiotLog.w(TAG, "Failed to subscribe to device topic " + this.topic);
        // The Device receives this listener's own topic, so it can tell which subscription failed.
        this.client.onTopicSubscribed(this.topic, false);
    }

    @Override
    public void onSuccess() {
        XiotLog.w(TAG, "Successed to subscribe to device topic " + this.topic);
        this.client.onTopicSubscribed(this.topic, true);
    }

    @Override
    public void onTimeout() {
        XiotLog.w(TAG, "Timeout when subscribing to device topic " + this.topic);
        // A timeout is reported exactly like a failure.
        this.client.onTopicSubscribed(this.topic, false);
    }

}
