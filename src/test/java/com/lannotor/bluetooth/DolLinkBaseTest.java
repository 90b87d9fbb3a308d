package com.lannotor.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** DolLinkBase.read takes from the buffer that its ReadTask fills from the link's stream. */
@RunWith(RobolectricTestRunner.class)
public class DolLinkBaseTest {
    private final DolLinkBase link = new DolLinkBase("00:11:22:AA:BB:CC") {};

    private void receive(byte[] bytes) {
        link.connected = true;
        link.inputStream = new ByteArrayInputStream(bytes);
        new ReadTask(link).doInBackground();
    }

    @Test
    public void readGivesTheBufferedBytesInPartsAndThenEmptiesTheBuffer() {
        receive("hello".getBytes(StandardCharsets.US_ASCII));
        byte[] out = new byte[8];
        assertEquals(3, link.read(out, 1, 3));
        assertEquals("hel", new String(out, 1, 3, StandardCharsets.US_ASCII));
        assertEquals(2, link.read(out, 0, 8));
        assertEquals("lo", new String(out, 0, 2, StandardCharsets.US_ASCII));
        assertEquals(0, link.bufferCount);
        assertEquals(0, link.bufferReadPos);
        assertEquals(0, link.read(out, 0, 8));
    }

    @Test
    public void unreadBytesThatWouldOverflowAreDroppedAndNothingIsReadWhenNotConnected() {
        link.bufferCount = 16380;
        receive(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        assertEquals(10, link.bufferCount);
        byte[] out = new byte[16];
        assertEquals(4, link.read(out, 0, 4));
        assertEquals(1, out[0]);
        link.connected = false;
        assertEquals(0, link.read(out, 0, 16));
    }
}
