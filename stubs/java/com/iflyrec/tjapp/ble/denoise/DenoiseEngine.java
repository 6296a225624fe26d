/*
 * Plain stand-in for the recorder vendor's native denoise engine (JNI class
 * com.iflyrec.tjapp.ble.denoise.DenoiseEngine), which is not available and which no served package
 * replaces: it takes the model resources and passes the audio through unchanged.
 */
package com.iflyrec.tjapp.ble.denoise;

import android.content.Context;

public class DenoiseEngine {
    private static boolean ready;

    public static synchronized int init(Context context) {
        ready = true;
        return 0;
    }

    /** Takes a model resource (type 1 or 2); the stand-in has no model, so it only checks the size. */
    public static int addResource(byte[] data, int length, int type) {
        return data != null && length > 0 && length <= data.length ? 0 : -1;
    }

    /**
     * Writes the first count samples back as 16-bit little-endian PCM into out, unchanged, and
     * returns the sample count (-1 before init).
     */
    public static int denoise(float[] samples, int count, int channels, byte[] out) {
        if (!ready) {
            return -1;
        }
        int n = Math.min(Math.min(count, samples.length), out.length / 2);
        for (int i = 0; i < n; i++) {
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(samples[i])));
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return n;
    }
}
