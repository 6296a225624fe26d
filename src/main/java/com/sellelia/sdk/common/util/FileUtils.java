/*
 * Writes text as UTF-8 bytes to a file path through RandomAccessFile. It creates any missing
 * parent directories and the file itself, then either appends or truncates before writing.
 */
package com.sellelia.sdk.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    private static final String TAG = "Record_FileUtils";

    /**
     * Writes the content to the file at the given path, appending unless overwrite is set.
     * Returns the resulting file length, or 0 on failure.
     */
    public static int writeString(String path, String content, boolean overwrite) {
        RandomAccessFile fileOutputStream = null;
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            File file = new File(path);
            // A path with no directory part, such as a bare file name, is rejected with 0 before
            // any file is touched.
            if (file.getParent() == null) {
                return 0;
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new RandomAccessFile(file, "rw");
            if (overwrite) {
                // Truncating first means the seek below lands at offset 0, so the content replaces
                // the old bytes; without overwrite the seek moves to the end and the bytes are
                // appended.
                fileOutputStream.setLength(0L);
            }
            fileOutputStream.seek(fileOutputStream.length());
            // content must be non-null; getBytes on null throws NullPointerException, which this
            // catch does not handle.
            fileOutputStream.write(content.getBytes("utf-8"));
            // The result is the whole file length after the write, not the number of bytes
            // written: appending "abc" to a 10-byte file gives 13. The int cast wraps for files
            // larger than Integer.MAX_VALUE.
            result = (int) fileOutputStream.length();
        } catch (IOException e) {
            DebugLog.d(TAG, "", e);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    DebugLog.d(TAG, "", ex);
                }
            }
            return 0;
        }
        try {
            fileOutputStream.close();
        } catch (IOException e2) {
            DebugLog.d(TAG, "", e2);
        }
        return result;
    }
}
