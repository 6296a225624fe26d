package com.xf.ble_library.libs.utils;

import android.support.v4.content.FileProvider;

/**
 * FileProvider的简单拓展类
 */
public class ShareRecordFileProvider extends FileProvider {
}
