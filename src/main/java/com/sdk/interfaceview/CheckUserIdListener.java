/*
 * Single-method callback with no arguments, so the implementer receives no result object.
 */
package com.sdk.interfaceview;

public interface CheckUserIdListener {
    void onCheckUserIdNotify();
}
