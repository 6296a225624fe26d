/*
 * Loads the SBC encoder and the denoise engine, then feeds the engine two model files from the
 * app's assets. Each asset is read into its own 2 MiB buffer and handed to
 * DenoiseEngine.addResource with the number of bytes read and a resource id of 1 or 2. Every
 * failure is caught and logged rather than thrown, so callers cannot tell from the return whether
 * setup worked. Both asset streams are closed in the finally block whatever happened.
 */
package com.xf.ble_library.libs.SbcDenoise;

import android.app.Application;
import android.content.res.AssetManager;

import com.iflyrec.tjapp.ble.denoise.DenoiseEngine;
import com.iflyrec.tjapp.ble.sbc.SbcEncoder;
import com.xf.ble_library.libs.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class SbcDenoiseUtils {
    private static final String TAG = SbcDenoiseUtils.class.getSimpleName();

    /**
     * 降噪初始化引擎
     */
    public static void initEngine(Application context) {
        AssetManager assets = context.getResources().getAssets();
        InputStream pf = null;
        InputStream div = null;
        try {
            // The encoder and engine are set up before any asset is opened, so an init exception
            // skips resource loading entirely.
            SbcEncoder.init(29);
            DenoiseEngine.init(context);
            int readDivSum = 0;
            int readPfSum = 0;
            int addPfRet = 0;
            int addDivRet = 0;
            // Each buffer caps its model at 2 MiB. Once a buffer is full, read is asked for zero
            // bytes and returns 0, which ends the loop with the byte count stuck at the buffer
            // size.
            byte[] data = new byte[1024 * 1024 * 2];
            byte[] dataPf = new byte[1024 * 1024 * 2];
            LogUtil.d(TAG, "addResource:连接A1");
            div = assets.open("mlp_div_cdj.bin");
            pf = assets.open("mlp_pf_cdj.bin");
            int read = 0;
            // read may return fewer bytes than asked, so the offset and remaining length advance
            // by each chunk until read returns -1 at end of stream.
            while ((read = div.read(data, readDivSum, data.length - readDivSum)) > 0) {
                readDivSum += read;
                LogUtil.d(TAG, "startEncode read file: " + readDivSum);
            }
            while ((read = pf.read(dataPf, readPfSum, dataPf.length - readPfSum)) > 0) {
                readPfSum += read;
                LogUtil.d(TAG, "startEncode read file: " + readPfSum);
            }
            LogUtil.d(TAG, "suc, append data " + readDivSum);
            // Only the first readDivSum bytes are valid. The trailing, zero-filled part of the
            // buffer is excluded by passing that count.
            addDivRet = DenoiseEngine.addResource(data, readDivSum, 1);
            addPfRet = DenoiseEngine.addResource(dataPf, readPfSum, 2);
            LogUtil.e(TAG, "AudioDataExecutor isDenoiseEngineInitSuc: true   addDivRet:" + addDivRet + "   addPfRet:" + addPfRet);
        } catch (Exception e) {
            LogUtil.e(TAG, "error", e);
        } finally {
            // Each stream is closed in its own try so that a close failure on the first still lets
            // the second close.
            if (div != null) {
                try {
                    div.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "error", e);
                }
            }
            if (pf != null) {
                try {
                    pf.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "error", e);
                }
            }
        }
    }
}
