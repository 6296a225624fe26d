/*
 * Packs a file or folder into a timestamped zip archive, picks the app's recording folder, and
 * stamps a WAV header onto raw recordings before they are handed on. ZipFolder opens the archive
 * and hands off to the recursive ZipFiles, which maps any error to a RuntimeException that
 * ZipFolder reports through the listener. Both header writers open the file through
 * randomAccessFile, overwrite its start with a header sized from the current file length, and then
 * either upload the file or store it in the database and filter it.
 */
package com.xf.ble_library.libs.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.xf.ble_library.libs.bean.AudioRecordConfig;
import com.xf.ble_library.libs.bean.ConfigBean;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.bean.WavHeader;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.interfaceView.ZipFolderListener;
import com.xf.ble_library.libs.oss.OssUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private FileUtils(){

    }

    /**
     * Recursive worker: path is the fixed base folder and Filename is the relative name, which
     * becomes the entry name inside the archive.
     */
    private void ZipFiles(String path, String Filename, ZipOutputStream zipOutputSteam, ZipFolderListener zipFolderListener) {
        try {
            if (zipOutputSteam != null) {
                File file = new File(path + Filename);
                if (file.isFile()) {
                    // A plain file becomes one entry, streamed in 4096-byte chunks and closed
                    // before the next entry is opened.
                    ZipEntry zipEntry = new ZipEntry(Filename);
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        zipOutputSteam.putNextEntry(zipEntry);
                        byte[] buffer = new byte[4096];
                        int r = 0;
                        while ((r = inputStream.read(buffer)) != -1) {
                            zipOutputSteam.write(buffer, 0, r);
                        }
                        zipOutputSteam.closeEntry();
                    } finally {
                        inputStream.close();
                    }
                } else {
                    String FileList[] = file.list();
                    if (FileList.length <= 0) {
                        // An empty folder would leave no trace in the archive, so it is written as
                        // a name ending in the separator with no data.
                        ZipEntry zipEntry = new ZipEntry(Filename + File.separator);
                        zipOutputSteam.putNextEntry(zipEntry);
                        zipOutputSteam.closeEntry();
                    }
                    for (int i = 0; i < FileList.length; i++) {
                        // Child names are joined with "/", so nested entries such as
                        // "dir/sub/a.wav" keep the folder tree below the base path.
                        ZipFiles(path, Filename + "/" + FileList[i], zipOutputSteam, zipFolderListener);
                    }
                }
            } else {
                if (zipFolderListener != null) {
                    zipFolderListener.err("压缩异常");
                }
            }
        } catch (Exception e) {
            // Unchecked errors pass through unchanged and checked ones are wrapped, so the
            // caller's catch sees a single kind.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static FileUtils getInstance() {
        return SingInstance.instance;
    }

    /**
     * The holder class is loaded on the first getInstance call, which is when the single instance
     * is built.
     */
    private static class SingInstance {
        private static final FileUtils instance = new FileUtils();
    }

    /**
     * Opens the file for reading and writing; on FileNotFoundException it logs and returns null,
     * and both callers stop there.
     */
    private RandomAccessFile randomAccessFile(File file) {
        try {
            return new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            LogUtil.d(TAG,"写入头文件异常=" + e.getMessage());
            return null;
        }
    }
    /**
     * 压缩文件
     */
    public void ZipFolder(String inputFileName, String outputFileName, ZipFolderListener zipFolderListener) {
        try {
            LogUtil.d(TAG,"压缩开始时间===" + System.currentTimeMillis());
            // The archive is named after the current time at second resolution and placed inside
            // outputFileName.
            File zipFile = new File(outputFileName + File.separator + DateUtils.getInstance().convertToString(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".zip");
            ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(zipFile));
            try {
                File file = new File(inputFileName);
                // Passing the parent folder as the base makes the input's own name the root entry
                // of the archive.
                ZipFiles(file.getParent() + File.separator, file.getName(), zipOutputSteam, zipFolderListener);
                zipOutputSteam.finish();
            } finally {
                zipOutputSteam.close();
            }
            LogUtil.d(TAG,"压缩结束时间===" + System.currentTimeMillis());
            // success is only reached after the stream has been finished and closed; any exception
            // goes to err instead.
            if (zipFolderListener != null) {
                zipFolderListener.success(zipFile);
            }
        } catch (Exception e) {
            if (zipFolderListener != null) {
                zipFolderListener.err(e.getMessage());
            }
        }
    }

    public String initPath() {
        String path = "";
        // Falls back to internal app storage when external storage is not mounted; either way the
        // returned path ends in "/wav_file/".
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            path = BleUtils.getInstance().getApplication().getFilesDir().getPath() + "/wav_file/";
        } else {
            path = BleUtils.getInstance().getApplication().getExternalFilesDir(null).getPath() + "/wav_file/";
        }
        File file = new File(path);
        if (!file.exists()) {
            // The folder is created if needed before the path is returned, so callers can write
            // into it right away.
            file.mkdirs();
        }
        LogUtil.d(TAG,"路径地址==" + file.getPath());
        return path;
    }

    public void writeWavHeaderB1(File file, AudioFileBean audioFileBean, int resultType, RecordsBean recordsBean) {
        try {
            LogUtil.d(TAG,"保存录音文件大+" + file.length());
            RandomAccessFile mRandomAccessFile = randomAccessFile(file);
            if (mRandomAccessFile == null) {
                return;
            }
            // The header is written over the first bytes of the file in place, using the length
            // the file has before the write.
            AudioRecordConfig mConfig = new AudioRecordConfig(1, 2, 16, 16000);
            try {
                // 定位到文件开头
                mRandomAccessFile.seek(0);
                //获取头部写入文件
                byte[] bytes = new WavHeader(mConfig, file.length()).toBytes();
                mRandomAccessFile.write(bytes);
            } finally {
                mRandomAccessFile.close();
            }
            LogUtil.d(TAG,"保存录音文件大+" + file.length());
            // Logged duration is length divided by 32000 (16 * 16000 / 8); for example, 320000
            // bytes gives 10.
            LogUtil.d(TAG,"保存录音文件时长+" + (file.length() / (16 * 16000 / 8)));
            // A missing file id is filled from the record's id before the upload.
            if (TextUtils.isEmpty(audioFileBean.getFileId())) {
                audioFileBean.setFileId(String.valueOf(recordsBean.getId()));
            }
            //上传文件
            OssUtils.getInstance().UpLoad(audioFileBean, resultType, false, 14, recordsBean.getStartTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeWavHeaderZhgp(File file, String mName, String source) {

        try {
            LogUtil.d(TAG,"保存录音文件大==" + file.length());
            // Duration uses the same 32000 divisor and is taken before the header is written, so
            // it counts every byte already in the file.
            long time = file.length() / (16 * 16000 / 8);
            LogUtil.d(TAG,"保存录音文件时常==" + time);
            ConfigBean configBean = CacheManager.getInstance().getConfigBean();
            // The threshold is the configured short-sound time, or 60 when no config is cached;
            // with the default, a 1,600,000-byte file gives 50 and is dropped.
            if (time < ((configBean != null ? configBean.getShortSoundTime() : 60))) {
                // A short recording is removed both through B1Utils and from disk, and no header
                // is written.
                B1Utils.getInstance().deleteRecord(mName, 4);
                file.delete();
                return;
            }
            RandomAccessFile mRandomAccessFile = randomAccessFile(file);
            if (mRandomAccessFile == null) {
                return;
            }
            AudioRecordConfig mConfig = new AudioRecordConfig(1, 2, 16, 16000);
            try {
                // 定位到文件开头
                mRandomAccessFile.seek(0);
                //获取头部写入文件
                byte[] bytes = new WavHeader(mConfig, file.length()).toBytes();
                mRandomAccessFile.write(bytes);
            } finally {
                mRandomAccessFile.close();
            }
            // The name must contain ".sbc"; if it does not, substring throws and the catch below
            // only logs it.
            String split = mName.substring(0, mName.indexOf(".sbc"));
            AudioFileBean audioFileBean = new AudioFileBean();
            audioFileBean.setFileName(file.getName());
            audioFileBean.setFilePath(file.getPath());
            audioFileBean.setImportType(3);
            audioFileBean.setFileSize(file.length());
            // The part of the name before ".sbc" is parsed as a yyyy_MM_dd_HH_mm_ss time and
            // stored divided by 1000.
            audioFileBean.setFileTime(DateUtils.getInstance().convertToLong(split, "yyyy_MM_dd_HH_mm_ss") / 1000);
            audioFileBean.setSource(source);
            audioFileBean.setTime(time);
            // A row is only inserted when none exists with this file name, so repeated calls do
            // not duplicate it.
            AudioFileBean recordBeanByName = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
            if (recordBeanByName == null) {
                DBInstance.getInstance().getRecordDao().insertAll(audioFileBean);
            }
            // The row is read back so the filter gets the stored entry rather than the bean built
            // above.
            recordBeanByName = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
            List<AudioFileBean> list = new ArrayList<>();
            list.add(recordBeanByName);
            FileLoadUtils.getInstance().filterSound(list, true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,"实时音频异常==" + e.getMessage());
        }
    }
}
