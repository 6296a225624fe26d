/*
 * Checks the CRC helper and how DataHandler cuts file-data frames out of notifications. It covers
 * two frames packed in one notification, one frame spread over three, and a damaged frame that is
 * dropped while the frame after it in the same notification still gets through. Each parsed chunk
 * reaches onFileDataBean, which logs "current/total:audio length" plus " last".
 */
package com.sdk.run;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.evberex.crmdev.stubs.GpBadge;
import com.sdk.bean.AudioPackageBean;
import com.sdk.common.util.ByteUtils;
import com.sdk.dispatcher.BleStreamDispatcher;
import com.sdk.interfaceview.FileDataCallback;
import com.sdk.utils.GPBleHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioDataParserTest {

    /** A file-data frame: command 0x0002, optNum 3, 5 chunks in all, this chunk's number and audio. */
    private static byte[] chunk(int number, int audioLength) {
        // A 16-byte header comes before the audio. Only one byte of each header field is set, so
        // chunk numbers must fit in a byte.
        byte[] payload = new byte[16 + audioLength];
        payload[1] = 2;
        payload[2] = 3;
        payload[6] = 5;
        payload[10] = (byte) number;
        payload[14] = (byte) (number == 5 ? 1 : 0);
        Arrays.fill(payload, 16, payload.length, (byte) number);
        return GpBadge.frame(payload);
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Test
    public void crcIsCrc8WithPolynomial07() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0xF4 is the known CRC-8 check value for "123456789" with polynomial 0x07. The overload
        // with an explicit length and the one without must agree.
        assertEquals(0xF4, ByteUtils.findCRC(check, check.length));
        assertEquals(0xF4, ByteUtils.findCRC(check));
    }

    @Test
    public void framesAreAssembledAcrossAndWithinNotificationsAndBadCrcIsDropped() throws InterruptedException {
        BleStreamDispatcher dispatcher = new BleStreamDispatcher(new Handler(Looper.getMainLooper()));
        List<String> chunks = new CopyOnWriteArrayList<>();
        dispatcher.setFileDataNotifyCallback(new FileDataCallback() {
            @Override
            public void onFileDataNotify(byte[] data, int outputState, int len, int sumLen, boolean isEnd, int fileType) {
            }

            @Override
            public void onFileDataBean(AudioPackageBean bean) {
                chunks.add(bean.getCurChunkNum() + "/" + bean.getTotalChunkNum() + ":" + bean.getAudioData().length
                        + (bean.isLastChunk() ? " last" : ""));
            }
        });
        DataHandler handler = new DataHandler(dispatcher);
        // Chunks 1 and 2 arrive in one notification, with 40 and 60 audio bytes.
        handler.addAudioData(join(chunk(1, 40), chunk(2, 60)));
        byte[] third = chunk(3, 500);
        // Chunk 3 comes in three pieces, and the first is only 10 bytes, so even its header spans
        // notifications.
        handler.addAudioData(Arrays.copyOfRange(third, 0, 10));
        handler.addAudioData(Arrays.copyOfRange(third, 10, 300));
        handler.addAudioData(Arrays.copyOfRange(third, 300, third.length));
        byte[] fourth = chunk(4, 20);
        // Flipping a bit of the last byte spoils chunk 4, which must be dropped.
        fourth[fourth.length - 1] ^= 1;
        handler.addAudioData(fourth);
        byte[] fourthAgain = chunk(4, 12);
        fourthAgain[fourthAgain.length - 1] ^= 1;
        // A second spoiled chunk 4 shares a notification with chunk 5. The parser must reject the
        // bad frame yet still find chunk 5 right after it, flagged last.
        handler.addAudioData(join(fourthAgain, chunk(5, 8)));
        GPBleHelperTest.await(() -> chunks.size() == 4);
        assertEquals("[1/5:40, 2/5:60, 3/5:500, 5/5:8 last]", chunks.toString());
    }
}
