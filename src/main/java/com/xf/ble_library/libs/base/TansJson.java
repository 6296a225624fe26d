/*
 * Serializable base class whose toString returns the Gson JSON of the runtime object, so
 * subclasses print their own fields as JSON.
 */
package com.xf.ble_library.libs.base;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class TansJson implements Serializable {

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
