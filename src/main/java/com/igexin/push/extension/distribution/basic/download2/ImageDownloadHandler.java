/*
 * Handles a downloaded image for a push task. It decodes the bytes into a bitmap, re-encodes it as
 * PNG into a per-task cache folder, and records the file path on the owning action and in the
 * image table. It then reports the outcome to the callback. actionType picks both the file name
 * and which action setter receives the path, and a download error goes straight to the callback's
 * onFailure.
 */
package com.igexin.push.extension.distribution.basic.download2;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.extension.distribution.basic.action.ButtonAction;
import com.igexin.push.extension.distribution.basic.action.MessageAction;
import com.igexin.push.extension.distribution.basic.action.NotifyAction;
import com.igexin.push.extension.distribution.basic.core.AppContextHolder;
import com.igexin.push.extension.distribution.basic.core.DbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDownloadHandler extends BaseDownloadHandler {
  private BaseAction action;
  private String taskId;
  private DownloadCallback callback;
  /**
   * Other values than 1, 2, 3, 4, 6, 7 and 8 still write the file but set no path on the action.
   */
  private int actionType;
  /**
   * Stored in the image table row, separate from the task URL passed to the base class.
   */
  private String imageUrl;

  public ImageDownloadHandler(String taskUrl, String imageUrl, String taskId, BaseAction action, int actionType, DownloadCallback callback) {
    super(taskUrl);
    this.action = action;
    this.taskId = taskId;
    this.actionType = actionType;
    this.callback = callback;
    this.imageUrl = imageUrl;
  }

  private void createDirs(String taskId) {
    File root = new File(AppContextHolder.cachePath);
    if (!root.exists()) {
      root.mkdirs();
    }

    // cachePath is joined directly with taskId, so it must end with a path separator.
    File cache = new File(AppContextHolder.cachePath + taskId + "/");
    if (!cache.exists()) {
      cache.mkdirs();
    }
  }

  // Passes the saved image path to the action field selected by actionType.
  private void notifyAction(String src) {
    switch (actionType) {
      case 8:
        ((MessageAction) action).setImagePath(src);
        break;
      case 2:
        ((MessageAction) action).setLogoPath(src);
        break;
      case 3:
        ((MessageAction) action).setBackgroundPath(src);
        break;
      case 6:
        ((MessageAction) action).setBannerPath(src);
        break;
      case 7:
        ((NotifyAction) action).setBigImagePath(src);
        break;
      case 1:
        ((NotifyAction) action).setIconPath(src);
        break;
      case 4:
        ((ButtonAction) action).setImagePath(src);
        break;
    }
  }

  @Override
  public void onError(Exception e) {
    if (callback != null) {
      callback.onFailure(e);
    }
  }

  @Override
  public void onData(byte[] data) throws IOException {
    success = false;
    // The action id must be numeric; otherwise parseInt throws before any folder or file is
    // created.
    int actionId = Integer.parseInt(action.getActionId());
    createDirs(taskId);
    // Example: action id 12 with type 7 gives 12_7.bin inside cachePath/taskId/.
    String imageName = actionId + "_" + actionType + ".bin";
    String imagePath = AppContextHolder.cachePath + taskId + "/" + imageName;
    // The stream is opened before decoding, so every exit path below closes it itself.
    FileOutputStream localOutputStream = new FileOutputStream(imagePath);
    Bitmap.CompressFormat localCompressFormat = Bitmap.CompressFormat.PNG;
    Bitmap localBitmap;
    try {
      // decodeByteArray returns null for undecodable data; errors such as running out of memory
      // are rethrown after closing the stream.
      localBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    } catch (RuntimeException | Error e) {
      localOutputStream.close();
      throw e;
    }
    if (localBitmap == null) {
      localOutputStream.close();
      success = false;
    } else {
      try {
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        localBitmap.compress(localCompressFormat, 100, localOutputStream);
      } finally {
        localOutputStream.close();
      }
      localBitmap.recycle();
      // The action gets the path before success is set and the row is inserted.
      this.notifyAction(imagePath);
      success = true;

      ContentValues values = new ContentValues();
      values.put("imageurl", imageUrl);
      values.put("imagesrc", imagePath);
      values.put("taskid", taskId);
      values.put("createtime", System.currentTimeMillis());
      DbManager.getInstance().getDatabase().insert("image", values);
    }

    if (callback != null) {
      if (!success) {
        // Reached when the bytes could not be decoded into a bitmap.
        callback.onFailure(new Exception("no target existed or downloading bitmap failed!"));
      } else {
        callback.onSuccess(action);
      }
    }
  }

  @Override
  public final int getType() {
    return 65557;
  }
}
