package com.sdk.bean;

/**
 * Microphone state notification (81012).
 */
public class MicStatusResult extends BaseBean {
}
