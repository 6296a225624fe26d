/*
 * Stand-in for the recorder vendor's native SBC codec (JNI class com.iflyrec.tjapp.ble.sbc.SbcEncoder),
 * which is not available. It hands the work on to Debian's SBC codec, libsbc1, through JNA.
 */
package com.iflyrec.tjapp.ble.sbc;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;

public class SbcEncoder {
    /** The calls of libsbc (sbc.h) used here. */
    private interface Sbc extends Library {
        Sbc LIB = Native.load("libsbc.so.1", Sbc.class);

        int sbc_init(Pointer sbc, NativeLong flags);

        NativeLong sbc_decode(Pointer sbc, byte[] input, NativeLong inputLen, byte[] output, NativeLong outputLen, NativeLongByReference written);
    }

    /** Size of sbc_t: an unsigned long, seven bytes of settings, two pointers; with room to spare. */
    private static final int SBC_T_SIZE = 64;
    private static Memory decoder;

    /**
     * Prepares the decoder. The bitpool matters only to an encoder: the decoder takes every setting
     * from each frame's header.
     */
    public static synchronized int init(int bitpool) {
        if (decoder == null) {
            decoder = new Memory(SBC_T_SIZE);
            decoder.clear();
            Sbc.LIB.sbc_init(decoder, new NativeLong(0));
        }
        return 0;
    }

    /**
     * Decodes the whole SBC frames in the first len bytes of input into 16-bit PCM in output, as
     * far as output holds; a trailing part of a frame is dropped. Returns the PCM byte count, or
     * -1 before init or for input that holds no valid frame. The channel argument is not needed:
     * each frame's header gives its channels.
     */
    public static synchronized int decode(byte[] input, int len, int channels, byte[] output) {
        if (decoder == null) {
            return -1;
        }
        int read = 0;
        int outLen = 0;
        NativeLongByReference written = new NativeLongByReference();
        while (read < len && outLen < output.length) {
            byte[] in = new byte[len - read];
            System.arraycopy(input, read, in, 0, in.length);
            byte[] out = new byte[output.length - outLen];
            long used = Sbc.LIB.sbc_decode(decoder, in, new NativeLong(in.length), out, new NativeLong(out.length), written).longValue();
            int pcm = (int) written.getValue().longValue();
            if (used <= 0 || pcm <= 0) {
                break;
            }
            System.arraycopy(out, 0, output, outLen, pcm);
            read += (int) used;
            outLen += pcm;
        }
        return outLen > 0 ? outLen : -1;
    }
}
