/*
 * Runs AudioDataParser on its own thread over a queue of raw notifications, and logs the chunk
 * number of each parsed entity through an overridden handleAudioData. The queue is filled before
 * the thread starts. It tests a frame split over two notifications, two frames in one
 * notification, and a damaged frame dropped without losing the frame after it.
 */
package com.sellelia.sdk.ble.handler;

import static org.junit.Assert.assertEquals;

import com.evberex.crmdev.stubs.RecorderStandIn;
import com.sellelia.sdk.BleHelperTest;
import com.sellelia.sdk.common.entity.AudioPackageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class AudioDataParserTest {
    /** A file data frame: command 00 02, optNum 9, 5 chunks in all, this chunk, last flag, 40 data bytes. */
    private static byte[] frame(int chunk) {
        // The payload is 2 command bytes, then 13 header bytes (three little-endian ints and the
        // last flag), then 40 zero data bytes, 55 in all.
        ByteBuffer payload = ByteBuffer.allocate(2 + 13 + 40).order(ByteOrder.LITTLE_ENDIAN);
        payload.put((byte) 0).put((byte) 2).putInt(9).putInt(5).putInt(chunk).put((byte) (chunk == 5 ? 1 : 0));
        return RecorderStandIn.frame(payload.array());
    }

    @Test
    public void framesAreJoinedAcrossAndSplitWithinNotificationsAndABadCrcIsDropped() throws Exception {
        List<Integer> chunks = new CopyOnWriteArrayList<>();
        LinkedBlockingQueue<byte[]> notifications = new LinkedBlockingQueue<>();
        AudioDataParser parser = new AudioDataParser(notifications, null) {
            @Override
            public void handleAudioData(AudioPackageEntity entity) {
                chunks.add(entity.getCurChunkNum());
            }
        };
        byte[] one = frame(1);
        // Frame 1 is split after 30 bytes.
        notifications.add(Arrays.copyOfRange(one, 0, 30));
        notifications.add(Arrays.copyOfRange(one, 30, one.length));
        byte[] two = frame(2);
        byte[] three = frame(3);
        byte[] both = Arrays.copyOf(two, two.length + three.length);
        System.arraycopy(three, 0, both, two.length, three.length);
        notifications.add(both);
        byte[] bad = frame(4);
        bad[bad.length - 1] ^= 1;
        notifications.add(bad);
        byte[] five = frame(5);
        // Damaged frame 4 comes again, this time followed by frame 5 in the same notification.
        byte[] badThenFive = Arrays.copyOf(bad, bad.length + five.length);
        System.arraycopy(five, 0, badThenFive, bad.length, five.length);
        notifications.add(badThenFive);
        Thread thread = new Thread(parser);
        thread.start();
        BleHelperTest.await(() -> chunks.size() == 4);
        // The thread is interrupted once four chunks have come.
        thread.interrupt();
        // Chunk 4 is damaged both times, so it never shows.
        assertEquals(Arrays.asList(1, 2, 3, 5), chunks);
    }
}
