/*
 * Subscription listener that only logs failures and timeouts at warning level. Success is silent,
 * and the stored Device is never notified of any outcome.
 */
package com.iflytek.xiot.thirdparty;

import com.iflytek.xiot.client.XIotQos;
import com.iflytek.xiot.client.XIotTopic;
import com.iflytek.xiot.client.util.XiotLog;

public class TopicSubscribeLogger extends XIotTopic {
    private static final String TAG = TopicSubscribeLogger.class.getSimpleName();

    private final Device client;

    public TopicSubscribeLogger(String topic, XIotQos qos, Device client) {
        super(topic, qos);
        this.client = client;
    }

    @Override
    public void onFailure() {
        XiotLog.w(TAG, "Failed to subscribe to device topic " + this.topic);
    }

    @Override
    public void onSuccess() {
        // Nothing to do on success.
    }

    /**
     * A timeout is logged but not retried or reported further.
     */
    @Override
    public void onTimeout() {
        XiotLog.w(TAG, "Timeout when subscribing to device topic " + this.topic);
    }
}
