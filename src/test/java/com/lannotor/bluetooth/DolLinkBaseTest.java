/*
 * Exercises DolLinkBase's receive buffer and its connect failures without a real device. receive
 * fills the buffer by calling a ReadTask's doInBackground directly on the test thread over an
 * in-memory stream; read then drains the buffer in parts and resets its positions. Robolectric
 * shadows replace BluetoothSocket and BluetoothDevice so that connect fails at the socket's
 * connect or earlier, at socket creation.
 */
package com.lannotor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** DolLinkBase.read takes from the buffer that its ReadTask fills from the link's stream. */
@RunWith(RobolectricTestRunner.class)
public class DolLinkBaseTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh link and an
     * empty buffer.
     */
    private final DolLinkBase link = new DolLinkBase("00:11:22:AA:BB:CC") {};

    private void receive(byte[] bytes) {
        // Set because read returns nothing while connected is false, as the second test checks.
        link.connected = true;
        link.inputStream = new ByteArrayInputStream(bytes);
        // Runs synchronously and must return once the stream reaches its end, so the buffer is
        // filled before receive returns and no waiting is needed.
        new ReadTask(link).doInBackground();
    }

    @Test
    public void readGivesTheBufferedBytesInPartsAndThenEmptiesTheBuffer() {
        receive("hello".getBytes(StandardCharsets.US_ASCII));
        byte[] out = new byte[8];
        // Writes at offset 1 of out; 3 of the 5 bytes are taken and 2 remain.
        assertEquals(3, link.read(out, 1, 3));
        assertEquals("hel", new String(out, 1, 3, StandardCharsets.US_ASCII));
        // Asking for 8 bytes with 2 left gives 2, after which the count and the read position are
        // both back to 0.
        assertEquals(2, link.read(out, 0, 8));
        assertEquals("lo", new String(out, 0, 2, StandardCharsets.US_ASCII));
        assertEquals(0, link.bufferCount);
        assertEquals(0, link.bufferReadPos);
        assertEquals(0, link.read(out, 0, 8));
    }

    @Test
    public void unreadBytesThatWouldOverflowAreDroppedAndNothingIsReadWhenNotConnected() {
        // Pretends that 16380 unread bytes are held; adding 10 more would overflow, so the old
        // bytes are dropped and only the new 10 remain, starting with 1.
        link.bufferCount = 16380;
        receive(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        assertEquals(10, link.bufferCount);
        byte[] out = new byte[16];
        assertEquals(4, link.read(out, 0, 4));
        assertEquals(1, out[0]);
        // With connected false, read returns 0 even though 6 bytes are still buffered.
        link.connected = false;
        assertEquals(0, link.read(out, 0, 16));
    }

    /** Sockets whose connect fails; each remembers a close. */
    @Implements(BluetoothSocket.class)
    public static class FailingSocket {
        /**
         * Static so the test can see every socket that connect made; the test clears it first
         * because it outlives a single test.
         */
        static final List<FailingSocket> tried = new ArrayList<>();
        boolean closed;

        @Implementation
        protected void connect() throws IOException {
            tried.add(this);
            throw new IOException("refused");
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class NoSocketDevice extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            throw new IOException("no socket");
        }
    }

    @Test
    @Config(shadows = FailingSocket.class)
    public void aFailedConnectClosesTheSocketAndItsFallback() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FailingSocket.tried.clear();
        // Two sockets are tried, the first and its fallback; both must end closed and the link
        // must stay disconnected.
        assertFalse(link.connect());
        assertEquals(2, FailingSocket.tried.size());
        for (FailingSocket socket : FailingSocket.tried) assertTrue(socket.closed);
        assertFalse(link.connected);
    }

    @Test
    @Config(shadows = NoSocketDevice.class)
    public void connectIsFalseWhenNoSocketCanBeMade() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertFalse(link.connect());
    }
}
