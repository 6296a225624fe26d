/*
 * Holds string keys for reasons a call is transferred; the registration-failed value equals
 * CallStatus.registration_failed, so the two compare equal directly.
 */
package com.sytenix.janussdk.common;

/**
 * @desc 公共常量类
 *
 */
public class TCommonConstants {

    public final static String TRANSFER_CALL_AUTO_PREVIEW_OUT_CALL = "auto_preview_out_call";
    public final static String TRANSFER_CALL_NETWORK_WEAK_PRE_CALL = "network_weak_pre_call";
    public final static String TRANSFER_CALL_NETWORK_WEAK_CALLING = "network_weak_calling";
    public final static String TRANSFER_CALL_REGISTRATION_FAILED = "registration_failed";

}
