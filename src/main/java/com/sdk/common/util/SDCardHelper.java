/*
 * Thin wrappers over Environment for external storage: whether it is mounted, and its absolute
 * path.
 */
package com.sdk.common.util;

import android.os.Environment;

public class SDCardHelper {

  private final static String TAG = "SDCardHelper";

  /**
   * 是否存在SD卡
   *
   * @return SD卡的状态   true存在  false不存在
   */
  public static boolean checkSDCardStatus() {
    String state = null;
    try {
      state = Environment.getExternalStorageState();
    } catch (Exception e) {
      BleLog.d(TAG, "", e);
    }

    // If the state lookup throws, state stays null and the result is false.
    return Environment.MEDIA_MOUNTED.equals(state);
  }

  /**
   * 选择的默认存储相关路径
   *
   * @return 返回默认存储相关路径
   */
  public static String getExternalStorageDirectory() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

}
