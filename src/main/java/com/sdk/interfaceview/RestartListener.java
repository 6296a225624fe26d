/*
 * Single-method callback taking a RestartResult, the type RestartMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.RestartResult;

public interface RestartListener {
    void onRestart(RestartResult result);
}
