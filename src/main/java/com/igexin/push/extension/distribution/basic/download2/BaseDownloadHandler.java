/*
 * Base for download tasks run as a BaseTask, holding the target URL, the received bytes and done,
 * cancelled and stopped flags. By default onData marks success by checking two marker bytes in the
 * response, and onError does nothing. Subclasses override both to handle results.
 */
package com.igexin.push.extension.distribution.basic.download2;

import com.igexin.base.core.task.BaseTask;

import java.io.IOException;

public abstract class BaseDownloadHandler extends BaseTask {
  String url;
  byte[] data;

  protected boolean done;
  protected boolean cancelled;
  protected boolean stopped;

  public boolean success;

  public BaseDownloadHandler(String url) {
    this.url = url;
  }

  public void onError(Exception e) {
  }

  public void onData(byte[] bytes) throws IOException {
    success = false;
    if (bytes != null) {
      // Null or fewer than 7 bytes leaves success false.
      if (bytes.length < 7) {
        return;
      }

      // bytes 5 and 6 hold 'o' and 'k' on success
      if ((bytes[5] == 111) && (bytes[6] == 107)) {
        success = true;
      }
    }
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public String getUrl() {
    return this.url;
  }

  public byte[] getData() {
    return data;
  }

  public boolean isDone() {
    return done;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
