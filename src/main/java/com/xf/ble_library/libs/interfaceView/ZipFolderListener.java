/*
 * Two-outcome callback: success with a File, or err with a message String.
 */
package com.xf.ble_library.libs.interfaceView;

import java.io.File;

public interface ZipFolderListener {
    void success(File file);

    void err(String message);
}
