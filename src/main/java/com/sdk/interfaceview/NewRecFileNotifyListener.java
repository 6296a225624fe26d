/*
 * Single-method callback taking a NewRecFileResult, the type NewRecFileMessage parses from JSON.
 */
package com.sdk.interfaceview;

import com.sdk.bean.NewRecFileResult;

public interface NewRecFileNotifyListener {
    void onNewRecFileNotify(NewRecFileResult result);
}
