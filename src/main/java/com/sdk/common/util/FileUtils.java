/*
 * Writes a string to a file as UTF-8 through RandomAccessFile, creating missing parent directories
 * and the file first, and then either truncating the file or appending to it.
 */
package com.sdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件操作工具类
 */
public class FileUtils {

  private static final String TAG = FileUtils.class.getSimpleName();

  /**
   * 直接将字符串写入到文件中
   *
   * @param path        给定文件的绝对路径
   * @param value       需要写入的内容
   * @param isOverwrite 是否覆盖。  true 先清空原始文件内容再写入，false 在文件末尾追加写入
   * @return 返回写入后文件的字节数
   */
  public static int writeString(String path, String value, boolean isOverwrite) {
    RandomAccessFile raf = null;
    try {
      if (TextUtils.isEmpty(path)) {
        return 0;
      }

      File file = new File(path);
      // A bare file name with no parent directory is refused and returns 0.
      if (file.getParent() == null) {
        return 0;
      }

      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }

      if (!file.exists()) {
        file.createNewFile();
      }

      raf = new RandomAccessFile(file, "rw");

      // 如果是覆盖，先清除文件
      if (isOverwrite) {
        raf.setLength(0);
      }

      // Writes at the end of the file, which is offset 0 after a truncate.
      raf.seek(raf.length());
      raf.write(value.getBytes("utf-8"));
      // Returns the total file length, not the number of bytes written: appending 3 bytes to a
      // 10-byte file returns 13.
      return (int) raf.length();
    } catch (IOException e) {
      // I/O failures return 0, the same as rejected input.
      BleLog.d(TAG, "", e);
    } finally {
      try {
        if (raf != null) {
          raf.close();
        }
      } catch (IOException e) {
        BleLog.d(TAG, "", e);
      }
    }
    return 0;
  }


}
