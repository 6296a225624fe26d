/*
 * Copies recordings from a connected recorder over BLE into local files and keeps a matching row
 * for each in the local record database. getAsyncBleFile finds the local file and the remote name,
 * then does one of three things: it resumes a partial copy, uploads a complete one through
 * OssUtils, or asks the device for the file's details and lets cacheFile create the row first.
 * Both copy paths end in bleSyncFile. bleSyncFile registers a data callback and then requests the
 * file. For type 1 it appends frames as they arrive; for type 4 it first SBC-decodes and denoises
 * them. It passes the finished file to writeWavHeaderB1, and reports through RxBus EventMsg codes
 * 15 and 20 per file name and 13 per list position. Separately, setGPAsyncBleFile decodes live
 * type 4 audio, and cacheData regroups it into fixed blocks for a listener.
 */
package com.xf.ble_library.libs.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.sellelia.sdk.BleHelper;
import com.sellelia.sdk.FileHelper;
import com.sellelia.sdk.ble.api.IFileDataNotifyCallback;
import com.sellelia.sdk.ble.api.IFileGetCallback;
import com.sellelia.sdk.common.entity.ResponseBean;
import com.sdk.bean.AudioPackageBean;
import com.sdk.bean.BaseResponseBean;
import com.sdk.common.util.ByteUtils;
import com.sdk.interfaceview.BleAudioDataCallback;
import com.sdk.interfaceview.FileDataCallback;
import com.sdk.interfaceview.FileGetCallback;
import com.sdk.run.AudioDataExecutor;
import com.sdk.utils.GPBleHelper;
import com.sdk.utils.GPFileHelper;
import com.xf.ble_library.libs.bean.B1FileDetailsBean;
import com.xf.ble_library.libs.bean.BaseHardwareData;
import com.xf.ble_library.libs.bean.RecordsBean;
import com.xf.ble_library.libs.db.AudioFileBean;
import com.xf.ble_library.libs.db.BleDevicesBean;
import com.xf.ble_library.libs.db.DBInstance;
import com.xf.ble_library.libs.event.EventMsg;
import com.xf.ble_library.libs.event.RxBus;
import com.xf.ble_library.libs.interfaceView.GetAsyncBleFileListener;
import com.xf.ble_library.libs.interfaceView.RecordDataListener;
import com.xf.ble_library.libs.oss.OssUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * getInstance returns one instance, and that instance holds the mutable fields below, so every
 * transfer and the live audio stream share them.
 */
public class GetAsyncBleFileUtils {

    private static String TAG = GetAsyncBleFileUtils.class.getSimpleName();
    /**
     * Bytes already filled in mCallbackBuffer. It is always even, because cacheData only adds
     * revLen * 2 bytes, and it is reset to 0 each time a block is emitted.
     */
    private int mCurrentLen;

    /**
     * Time in milliseconds of the last progress update. Both device paths and any overlapping
     * transfers share it, so together they produce at most one progress update per 200 ms.
     */
    private long sendTime;

    /**
     * The 1280-byte block handed to RecordDataListener. cacheData replaces it with a new array
     * after each emit, so a listener that keeps the emitted array never sees it overwritten.
     */
    private byte[] mCallbackBuffer = new byte[20 * 64];
    /**
     * Frame length passed to both getFile requests.
     */
    private static final int FRAME_LEN = 512;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, with
     * no explicit locking.
     */
    private static class SingInstance {
        private final static GetAsyncBleFileUtils instance = new GetAsyncBleFileUtils();
    }


    public static GetAsyncBleFileUtils getInstance() {
        return GetAsyncBleFileUtils.SingInstance.instance;

    }


    /**
     * Set by getAsyncBleFile and read again by cacheFile when the device details callback fires. That
     * callback first restores the file of its own getAsyncBleFile call.
     */
    private File file;

    /**
     * 同步录音设备数据到本地手机里面
     */
    public void getAsyncBleFile(RecordsBean recordsBean, int position, BleDevicesBean connectDevice, GetAsyncBleFileListener getAsyncBleFileListener) {
        //1::B1  4：GP
        try {
            // recordsBean supplies the sound code and id, position is echoed back in code 13
            // events, and bleType 1 or 4 selects the device protocol. Any exception, including
            // FileNotFoundException from bleSyncFile, ends in a single code 13 event.
            LogUtil.d(TAG, "上传的数据==" + recordsBean.toString());
            String remoteFileName = null;
            String recordName = recordsBean.getSoundCode();
            // The local target file comes from the sound code. A null result stops here with a
            // toast and a code 13 event, before any device traffic.
            file = B1Utils.getInstance().getFileName(recordName);
            if (file == null) {
                UIUtils.showToast("文件获取异常");
                RxBus.getInstance().post(new EventMsg(position + "", 13));
                return;
            }
            LogUtil.d(TAG, "文件名==" + recordName);
            LogUtil.d(TAG, "文件名==" + file.getPath());
            // The remote name is the local name with every "wav" replaced by "sbc" and the type
            // prefix removed, so B1_rec.wav becomes rec.sbc. For any other bleType it stays null.
            if (connectDevice.getBleType() == 1) {
                String recordNameSbc = recordName.replace("wav", "sbc");
                remoteFileName = recordNameSbc.replace("B1_", "");
            } else if (connectDevice.getBleType() == 4) {
                String recordNameSbc = recordName.replace("wav", "sbc");
                remoteFileName = recordNameSbc.replace("GP_", "");
            }
            // The logged size is rounded down to a multiple of 1024, so a 5000-byte file logs as
            // 4096.
            LogUtil.d(TAG, "文件大小==" + file.length()/1024L*1024L);
            AudioFileBean audioFileBeanSelect = DBInstance.getInstance().getRecordDao().getByName(recordName);
            if (audioFileBeanSelect != null) {
                // A local file shorter than the stored expected size counts as a partial copy and
                // is resumed by appending. Without a listener nothing is done.
                if (file.length() < audioFileBeanSelect.getFileSize()) {
                    if (getAsyncBleFileListener != null) {
                        audioFileBeanSelect.setFileId(String.valueOf(recordsBean.getId()));
                        DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                        bleSyncFile(audioFileBeanSelect, position, remoteFileName, recordsBean, file, connectDevice.getBleType(), getAsyncBleFileListener);
                    }
                } else {
                    // An equal or larger file counts as complete, so it goes to OSS upload and not
                    // to the device. The id filled in here travels on the bean passed to UpLoad.
                    if (TextUtils.isEmpty(audioFileBeanSelect.getFileId())) {
                        audioFileBeanSelect.setFileId(String.valueOf(recordsBean.getId()));
                    }
                    //同步开启上传OSS
                    OssUtils.getInstance().UpLoad(audioFileBeanSelect, position, false, 14, recordsBean.getStartTime());

                }
            } else {
                //本地数据库没有文件记录,去设备查找有没有这个文件
                String finalFileName = remoteFileName;
                final File recordFile = file;
                // With no row yet, the device is asked for the file's details. onResult creates
                // the row and starts the copy, while err and next both lead to nextErrFile.
                B1Utils.getInstance().getBleFileDetails(remoteFileName, new B1Utils.FileDetailsCallback() {
                    @Override
                    public void onResult(B1FileDetailsBean b1FileDetailsBean) {
                        file = recordFile;

                        cacheFile(b1FileDetailsBean, recordsBean, connectDevice, getAsyncBleFileListener, position, finalFileName, connectDevice.getBleType());
                    }

                    @Override
                    public void err() {
                        nextErrFile(getAsyncBleFileListener, recordsBean, position);
                    }

                    @Override
                    public void next() {

                        nextErrFile(getAsyncBleFileListener, recordsBean, position);

                    }
                }, connectDevice.getBleType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "  录音设备文件同步到手机异常==" + e.getMessage());
            RxBus.getInstance().post(new EventMsg(position + "", 13));
        }
    }

    private void cacheFile(B1FileDetailsBean fileDetailsBean, RecordsBean recordsBean, BleDevicesBean connectDevice,
                           GetAsyncBleFileListener getAsyncBleFileListener, int position, String remoteFileName, int bleType) {
        // Builds the row for a file first found on the device and then starts its copy.
        AudioFileBean audioFileBean = new AudioFileBean();
        audioFileBean.setFileId(String.valueOf(recordsBean.getId()));
        audioFileBean.setFileName(file.getName());
        audioFileBean.setFilePath(file.getPath());
        audioFileBean.setImportType(3);

        // The expected local size is twice the size the device reports, so 300000 reported gives
        // 600000. getAsyncBleFile later compares this with file.length() to choose between
        // resuming and uploading.
        audioFileBean.setFileSize(fileDetailsBean.getSize() * 2L);
        audioFileBean.setSource(connectDevice.getAsn());
        // The start time string is converted with an empty pattern argument and then divided by
        // 1000.
        audioFileBean.setFileTime((DateUtils.getInstance().convertToLong(recordsBean.getStartTime(), "") / 1000L));
        LogUtil.d(TAG, "获取的数据11" + audioFileBean.toString());
        // The row is inserted only when none with this name exists, so a repeated call keeps the
        // stored row. Either way the row is read back, so bleSyncFile updates the database's own
        // entity.
        AudioFileBean storedBean = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
        if (storedBean == null) {
            //第一次插入数据
            DBInstance.getInstance().getRecordDao().insertAll(audioFileBean);
        }
        try {
            AudioFileBean audioFileBeanSelect = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
            if (audioFileBeanSelect != null && getAsyncBleFileListener != null) {

                bleSyncFile(audioFileBeanSelect, position, remoteFileName, recordsBean, file, bleType, getAsyncBleFileListener);
            }
        } catch (FileNotFoundException e) {
            // Opening the output stream failed. As on the other failure paths, the row gets status
            // 1 and codes 20 and 13 are posted.
            AudioFileBean audioFileBeanSelect = DBInstance.getInstance().getRecordDao().getByName(audioFileBean.getFileName());
            if (audioFileBeanSelect != null) {
                audioFileBeanSelect.setB1FileStatus(1);
                DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
            }
            e.printStackTrace();
            RxBus.getInstance().post(new EventMsg(position + "", 13));
        }

    }

    /**
     * Shared end for a file the device lookup did not deliver. It notifies the listener, marks any
     * existing row with status 1 and posts code 20 for it, and always posts code 13 for the
     * position.
     */
    private void nextErrFile(GetAsyncBleFileListener getAsyncBleFileListener, RecordsBean recordsBean, int position) {
        if (getAsyncBleFileListener != null) {
            getAsyncBleFileListener.unExist(recordsBean);
        }
        AudioFileBean audioFileBeanSelect = DBInstance.getInstance().getRecordDao().getByName(recordsBean.getSoundCode());
        if (audioFileBeanSelect != null) {
            audioFileBeanSelect.setB1FileStatus(1);
            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
        }
        RxBus.getInstance().post(new EventMsg(position + "", 13));
    }

    /**
     * Appends device data to the local file from where it currently ends. The stream is opened
     * before the request and then belongs to the callbacks, which close it on the last frame, on a
     * write error or on an error result.
     */
    private void bleSyncFile(AudioFileBean audioFileBeanSelect, int position, String remoteName, RecordsBean recordsBean, File file, int bleType, GetAsyncBleFileListener getAsyncBleFileListener) throws FileNotFoundException {
        final FileOutputStream fos = new FileOutputStream(file, true);
        // A one-element array lets the anonymous callbacks set the flag. Once it is true, later
        // frames are dropped and only the last one posts code 13.
        final boolean[] writeFailed = new boolean[1];
        LogUtil.d(TAG, "文件名==" + remoteName);
        // Resume position in whole KB: 15360 bytes gives 15 and an empty file gives 1, but a
        // non-empty file under 1024 bytes gives 0.
        int fileLength = (int) (file.length() / 1024);//本地文件长度 比如 15k
        if (file.length() == 0) {
            fileLength = 1;
        }
        LogUtil.d(TAG, " 当前模块传的位置==" + fileLength);
        if (bleType == 1) {
            // The notify callback is registered before getFile, so data arriving for this request
            // already has a handler.
            BleHelper.getInstance().setFileDataNotifyCallback(new IFileDataNotifyCallback() {
                @Override
                public void onFileDataNotify(byte[] bytes, int frameLength, int totalChunkNum, int currentOffset, boolean isFinish, int isRecord) {
                    // After a failed write the rest of the file still arrives; 13 waits for its last frame.
                    if (writeFailed[0]) {
                        if (isFinish) {
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                        }
                        return;
                    }
                    try {

                        // Only the first frameLength bytes of the notify buffer are payload.
                        byte[] pcmoutput = new byte[frameLength];
                        System.arraycopy(bytes, 0, pcmoutput, 0, frameLength);

                        //写的进度
                        if (System.currentTimeMillis() - sendTime > 200) {
                            // Progress is currentOffset over totalChunkNum as a one-decimal
                            // percent in the default locale, so 37 of 120 gives "30.8". Each
                            // report updates the row with status 0 and posts code 15.
                            String percent = String.format("%.1f", currentOffset * 100.0 / totalChunkNum);
                            LogUtil.d(TAG, "进度" + percent);
                            audioFileBeanSelect.setTransResult(percent);
                            audioFileBeanSelect.setB1FileStatus(0);
                            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 15));
                            sendTime = System.currentTimeMillis();
                        }

                        // The frame is written after the progress check, so the final frame is on
                        // disk before the header step.
                        fos.write(pcmoutput, 0, pcmoutput.length);
                        // On the last frame the stream is closed before the file goes to
                        // writeWavHeaderB1, together with the row, position and recordsBean.
                        if (isFinish) {
                            fos.close();
                            fos.flush();
                            fos.close();
                            FileUtils.getInstance().writeWavHeaderB1(file, audioFileBeanSelect, position, recordsBean);
                        }

                    } catch (IOException e) {
                        // A write failure blocks further writes through writeFailed, marks status
                        // 1 and posts code 20. Code 13 is posted now only if this was the last
                        // frame; otherwise the dropped-frame check posts it later.
                        e.printStackTrace();
                        writeFailed[0] = true;
                        closeQuietly(fos);
                        audioFileBeanSelect.setB1FileStatus(1);
                        DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                        RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                        if (isFinish) {
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                        }
                    }
                }
            });
            // Starts the transfer with FRAME_LEN and the KB resume position. The fourth argument
            // is -1 here and 0 on the type 4 path.
            FileHelper.getInstance().getFile(remoteName, FRAME_LEN, fileLength, -1, new IFileGetCallback() {

                @Override
                public void onOptNumCallback(int i) {
                    LogUtil.d(TAG, "我正在callback " + i);
                }

                @Override
                public void onResult(ResponseBean responseBean) {
                    LogUtil.d(TAG, "我是结果" + responseBean.getData());
                    LogUtil.d(TAG, "我是结果code==" + responseBean.getErrCode());
                    // The response data is parsed from JSON into BaseHardwareData. A null parse
                    // result, or any code other than the three below, leaves the transfer running.
                    BaseHardwareData baseHardwareData = new Gson().fromJson(responseBean.getData(), BaseHardwareData.class);
                    if (baseHardwareData != null) {

                        // 0x7D02, logged as a missing file, ends the copy: the stream is closed,
                        // codes 13 and 20 are posted, the row gets status 1 and the listener is
                        // told through unExist.
                        if (baseHardwareData.getErrCode() == 0x00007D02) {
                            closeQuietly(fos);
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                            audioFileBeanSelect.setB1FileStatus(1);
                            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));


                            if (getAsyncBleFileListener != null) {
                                getAsyncBleFileListener.unExist(recordsBean);
                            }
                            LogUtil.d(TAG, "文件不存在");
                        } else if (baseHardwareData.getErrCode() == 0x00007D10 || baseHardwareData.getErrCode() == 0x00007D00) {

                            LogUtil.d(TAG, "重复操作");
                            closeQuietly(fos);
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                            audioFileBeanSelect.setB1FileStatus(1);
                            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                        }
                    }

                }

                @Override
                public void onError(int errorCode) {
                    // Every error code ends the copy, closes the stream and posts codes 13 and 20.
                    // Only 0x7D02 also calls unExist.
                    LogUtil.d(TAG, "同步错误==" + errorCode);
                    closeQuietly(fos);
                    RxBus.getInstance().post(new EventMsg(position + "", 13));
                    audioFileBeanSelect.setB1FileStatus(1);
                    DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                    RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                    if (errorCode == 0x00007D02) {

                        if (getAsyncBleFileListener != null) {
                            getAsyncBleFileListener.unExist(recordsBean);
                        }
                        LogUtil.d(TAG, "文件不存在");
                    } else if (errorCode == 0x00007D10 || errorCode == 0x00007D00) {
                        LogUtil.d(TAG, "重复操作");

                    }
                }
            });
        } else if (bleType == 4) {
            // 文件数据为 SBC 编码，解码并降噪后追加写入本地文件
            GPBleHelper.getInstance().setFileDataNotifyCallback(new FileDataCallback() {
                @Override
                public void onFileDataBean(AudioPackageBean audioPackageBean) {
                    // After a failed write the rest of the file still arrives; 13 waits for its last frame.
                    if (writeFailed[0]) {
                        if (audioPackageBean.isLastChunk()) {
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                        }
                        return;
                    }
                    try {
                        // Each package is SBC-decoded into a 2048-byte buffer, and that buffer,
                        // read as floats, is denoised into dnOut. rst counts 16-bit samples, so
                        // rst * 2 bytes are written.
                        int size = 2048;
                        byte[] decodeBuf = new byte[size];
                        byte[] dnOut = new byte[size];
                        byte[] data = audioPackageBean.getAudioData();
                        int decodeLen = SbcEncoder.decode(data, data.length, 2, decodeBuf);
                        // A non-positive decode or denoise result drops the package with no write,
                        // no progress report and no last-chunk handling.
                        if (decodeLen > 0) {
                            int rst = DenoiseEngine.denoise(ByteUtils.asFloatArray(decodeBuf, size), 1024, 2, dnOut);
                            if (rst > 0) {
                                try {
                                    byte[] outputBuf = new byte[rst * 2];
                                    System.arraycopy(dnOut, 0, outputBuf, 0, outputBuf.length);

                                    // Same 200 ms throttle as the type 1 path, with progress taken
                                    // from curChunkNum over getTotalChunkNum.
                                    if (!(System.currentTimeMillis() - sendTime <= 200)) {
                                        String percent = String.format("%.1f", audioPackageBean.getCurChunkNum() * 100.0 / audioPackageBean.getTotalChunkNum());
                                        LogUtil.d(TAG, "进度" + percent);
                                        audioFileBeanSelect.setTransResult(percent);
                                        audioFileBeanSelect.setB1FileStatus(0);
                                        DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                                        RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 15));
                                        sendTime = System.currentTimeMillis();
                                    }

                                    fos.write(outputBuf, 0, outputBuf.length);
                                    // The close and header step runs only when the last chunk
                                    // itself decodes and denoises to a positive length.
                                    if (audioPackageBean.isLastChunk()) {
                                        fos.close();
                                        fos.flush();
                                        fos.close();
                                        FileUtils.getInstance().writeWavHeaderB1(file, audioFileBeanSelect, position, recordsBean);
                                    }

                                } catch (IOException e) {
                                    // A write failure is handled the same way as on the type 1
                                    // path.
                                    e.printStackTrace();
                                    writeFailed[0] = true;
                                    closeQuietly(fos);
                                    audioFileBeanSelect.setB1FileStatus(1);
                                    DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                                    RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                                    if (audioPackageBean.isLastChunk()) {
                                        RxBus.getInstance().post(new EventMsg(position + "", 13));
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Other exceptions, such as those from decoding, are only logged. They
                        // neither set writeFailed nor post any event.
                        LogUtil.e("FileDataExecutor", "error ", e);
                    }

                }

                @Override
                public void onFileDataNotify(byte[] data, int len, int sum, int pos, boolean isLast, int fileType) {
                }
            });

            // Same request as the type 1 call, with 0 as the fourth argument.
            GPFileHelper.getInstance().getFile(remoteName, FRAME_LEN, fileLength, 0, new FileGetCallback() {
                @Override
                public void onOptNumCallback(int i) {


                }

                @Override
                public void onResult(BaseResponseBean baseResponseBean) {
                    // Result and error handling repeat the type 1 branch: the same three codes,
                    // the same closing, status and events, and unExist only for 0x7D02.
                    LogUtil.d(TAG, "我是结果" + baseResponseBean.getData());
                    LogUtil.d(TAG, "我是结果code==" + baseResponseBean.getErrCode());
                    BaseHardwareData baseHardwareData = new Gson().fromJson(baseResponseBean.getData(), BaseHardwareData.class);
                    if (baseHardwareData != null) {

                        if (baseHardwareData.getErrCode() == 0x00007D02) {
                            closeQuietly(fos);
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                            audioFileBeanSelect.setB1FileStatus(1);
                            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));


                            if (getAsyncBleFileListener != null) {
                                getAsyncBleFileListener.unExist(recordsBean);
                            }
                            LogUtil.d(TAG, "文件不存在");
                        } else if (baseHardwareData.getErrCode() == 0x00007D10 || baseHardwareData.getErrCode() == 0x00007D00) {

                            LogUtil.d(TAG, "重复操作");
                            closeQuietly(fos);
                            RxBus.getInstance().post(new EventMsg(position + "", 13));
                            audioFileBeanSelect.setB1FileStatus(1);
                            DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                            RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                        }
                    }

                }

                @Override
                public void onError(int errorCode) {
                    LogUtil.d(TAG, "同步错误==" + errorCode);
                    closeQuietly(fos);
                    RxBus.getInstance().post(new EventMsg(position + "", 13));
                    audioFileBeanSelect.setB1FileStatus(1);
                    DBInstance.getInstance().getRecordDao().update(audioFileBeanSelect);
                    RxBus.getInstance().post(new EventMsg(audioFileBeanSelect.getFileName(), 20));
                    if (errorCode == 0x00007D02) {

                        if (getAsyncBleFileListener != null) {
                            getAsyncBleFileListener.unExist(recordsBean);
                        }
                        LogUtil.d(TAG, "文件不存在");
                    } else if (errorCode == 0x00007D10 || errorCode == 0x00007D00) {
                        LogUtil.d(TAG, "重复操作");

                    }
                }


            });
        }
    }

    /**
     * Closes without throwing, so failure paths inside callbacks can go on to update the row and
     * post events. Closing a FileOutputStream that is already closed has no effect.
     */
    private static void closeQuietly(FileOutputStream fos) {
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 共放模组录音
     */
    public void setGPAsyncBleFile(RecordDataListener recordDataListener) {
        // Registers the live audio callback, which decodes, denoises and hands each frame to
        // cacheData. Calling this again does not reset mCurrentLen or mCallbackBuffer, so a
        // partial block carries over.
        GPBleHelper.getInstance().setAudioDataCallback(new BleAudioDataCallback() {
            @Override
            public void onAudioData(byte[] pcm, int len, List<Integer> list, int vad) {

            }

            @Override
            public void onAudioDataBean(AudioDataExecutor.AudioData audioDataBean) {
                byte[] pcm1 = audioDataBean.data;
                try {
                    int size = 2048;
                    byte[] decodeBuf = new byte[size];
                    byte[] dnOut = new byte[size];
                    // Same decode and denoise steps as the type 4 file path. Any exception,
                    // including the IOException declared by cacheData, is only logged and the
                    // frame is lost.
                    int decodeLen = SbcEncoder.decode(pcm1, pcm1.length, 2, decodeBuf);
                    if (decodeLen > 0) {
                        int rst = DenoiseEngine.denoise(ByteUtils.asFloatArray(decodeBuf, size), 1024, 2, dnOut);
                        if (rst > 0) {
                            cacheData(dnOut, rst, recordDataListener);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "decode error", e);
                }

            }
        });
    }


    /**
     * revLen counts 16-bit samples, so revLen * 2 bytes are copied. Example: mCurrentLen 1000 and
     * revLen 200 give 1400 >= 1280. The first 280 bytes complete and emit the block, and the other
     * 120 start the next one. A remainder longer than one block is emitted in further blocks.
     */
    private void cacheData(byte[] pcm, int revLen, RecordDataListener recordDataListener) throws IOException {
        // When the data exactly fills the block, remain equals revLen * 2: the block is emitted
        // and the recursive call gets an empty array and 0, which copies nothing. remain is always
        // even, because mCurrentLen is, so remain / 2 counts whole samples.
        if (mCurrentLen + revLen * 2 >= mCallbackBuffer.length) {
            int remain = mCallbackBuffer.length - mCurrentLen;
            System.arraycopy(pcm, 0, mCallbackBuffer, mCurrentLen, remain);
            if (recordDataListener != null) {
                // The listener receives the whole 1280-byte array. With a null listener the block
                // is discarded, but the buffer still resets.
                recordDataListener.recordData(mCallbackBuffer);
            }
            mCurrentLen = 0;
            mCallbackBuffer = new byte[20 * 64];
            // The rest, starting after remain bytes, is passed back in as revLen - remain / 2
            // samples, so 200 samples with remain 280 leave 60.
            cacheData(Arrays.copyOfRange(pcm, remain, revLen * 2), revLen - remain / 2, recordDataListener);
        } else {

            // The data fits, so it is appended at mCurrentLen. pcm must hold at least revLen * 2
            // bytes.
            System.arraycopy(pcm, 0, mCallbackBuffer, mCurrentLen, revLen * 2);
            mCurrentLen = mCurrentLen + revLen * 2;
        }
    }
}
