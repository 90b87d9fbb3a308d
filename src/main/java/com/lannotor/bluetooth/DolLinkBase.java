package com.lannotor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.lannotor.ReleaseCounter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for a Bluetooth SPP link. A ReadTask appends received bytes to buffer, and subclasses take
 * them out with read(). buffer, bufferReadPos and bufferCount are shared between threads and are
 * only touched while holding gate.
 */
public abstract class DolLinkBase
{
    // 16k buffer
    static final int BUFFER_SIZE = 1024 * 16;
    
    // === parameters ===
    public final static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    
    // === cached executor service ===
    protected static ExecutorService executor = Executors.newCachedThreadPool();
    
    // === SDK version ===
    protected static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    
    // === data I/O ===
    final byte[]                      buffer           = new byte[BUFFER_SIZE];
    // the reading pointer of the buffer
    int bufferReadPos     = 0;
    // the number of bytes in the buffer
    int bufferCount       = 0;
    
    // === status ===
    public boolean                     connected        = false;

    // === members ===
    private BluetoothAdapter           bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * A NativeSocketWrapper or a FallbackSocketWrapper; null after disconnect().
     */
    private SocketWrapper              socketWrapper          = null;
    public InputStream                 inputStream      = null;
    private OutputStream outputStream     = null;
    protected String          address        = null;

    // === data traffic ===
    long bytesRead      = 0;
    private long bytesWritten   = 0;
    private long connectTimeMillis    = 0;
    private long disconnectTimeMillis = 0;
    
    // === status ===
    public boolean reading          = false;
    protected boolean stopRequested   = false;
    
    // === gate keeper ===
    final ReleaseCounter gate             = new ReleaseCounter();
    
    /**
     * address is a Bluetooth MAC string. An invalid one makes getRemoteDevice throw
     * IllegalArgumentException, and connect() then returns false.
     */
    public DolLinkBase(String address)
    {
        this.address = address;
    }
    
    // =============================================================================
    // == Utility =================================================================
    // =============================================================================
    /**
     * Wait for the gate and enter (acquire).
     *
     * @param gate
     *            The gate keeper.
     */
    static void awaitGate(ReleaseCounter gate)
    {
        // Spins with 2 ms sleeps and has no timeout, so a holder that never releases blocks every
        // caller.
        while( !gate.tryAcquire() )
        {
            SystemClock.sleep(2);
        }
    }
    

    
    /**
     * Lengths must match for true; a null argument throws NullPointerException.
     */
    private static boolean arrayEquals(byte[] first, byte[] second)
    {
        boolean eq = false;
        if( first.length == second.length )
        {
            eq = true;
            for( int i = 0; i < first.length; i++ )
            {
                if( first[i] != second[i] )
                {
                    eq = false;
                    break;
                }
            }
        }
        return eq;
    }
    
    private static void releaseGate(ReleaseCounter gate)
    {
        gate.release();
    }
    
    private String getAddress()
    {
        return address;
    }
    
    private boolean isConnected()
    {
        return connected;
    }
    
    private long getConnectTime()
    {
        // Seconds connected, counted up to now while still connected, otherwise up to the
        // disconnect; 0 if never connected. Example: connect at 10000 ms and disconnect at 75500
        // ms gives 65, because integer division truncates.
        return 0 != connectTimeMillis //
                ? ((0 == disconnectTimeMillis //
                ? System.currentTimeMillis() - connectTimeMillis //
                        : disconnectTimeMillis - connectTimeMillis) / 1000)
                : 0;
    }
    
    private long getBytesRead()
    {
        return bytesRead;
    }
    
    private long getBytesWritten()
    {
        return bytesWritten;
    }
    
    private void requestStop()
    {
        stopRequested = true;
    }
    
    // =============================================================================
    // == Reader and writer ========================================================
    // =============================================================================
    private int write(byte[] bytes)
    {
        return write(bytes, bytes.length);
    }
    
    /**
     * Write to the object's output stream.
     */
    protected final int write(byte[] buffer, int byteCount)
    {
        // Returns byteCount on success, -2 when not connected, and -3 after a write error, which
        // also disconnects. bytesWritten counts only successful writes.
        if( connected )
        {
            try
            {
                outputStream.write(buffer, 0, byteCount);
                outputStream.flush();
                bytesWritten += byteCount;
                return byteCount;
            }
            catch(IOException e)
            {
                disconnect();
                return -3;
            }
        }
        else
        {
            return -2;
        }
    }
    
    /**
     * Returns the number of available bytes. Thread-safe.
     *
     * @return The number of available bytes.
     */
    private int available()
    {
        awaitGate(gate);
        // Read under the gate because ReadTask updates both fields.
        int numReadable = bufferCount - bufferReadPos;
        gate.release();
        return numReadable;
    }
    

    private void flushOutput()
    {
        if( connected && null != outputStream )
        {
            try
            {
                outputStream.flush();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Copy buffered data into the target buffer, non-blocking.
     *
     * @param targetBuffer
     *            The destination buffer to place data bytes.
     * @param pos
     *            The start position in the destination buffer.
     * @param maxLength
     *            The maximum number of bytes to copy.
     * @return The number of bytes copied, 0 if none or not connected.
     */
    protected final int read(byte[] targetBuffer, int pos, int maxLength)
    {
        int readLength = 0;
        if( connected )
        {
            // Copies min(unread, maxLength) bytes. targetBuffer must have room from pos, or
            // arraycopy throws.
            awaitGate(gate);
            
            // get unread length
            int unreadLength = bufferCount - bufferReadPos;
            if( unreadLength > 0 )
            {
                if( unreadLength < maxLength )
                {
                    readLength = unreadLength;
                }
                else
                {
                    readLength = maxLength;
                }
                System.arraycopy(buffer, bufferReadPos, targetBuffer, pos, readLength);
                // advance the read pointer; clean all if nothing to read
                bufferReadPos += readLength;
                // Once everything is drained, both indexes go back to 0 so new data is appended
                // from the start. Data left unread keeps filling the buffer until ReadTask throws
                // it away.
                if( bufferReadPos >= bufferCount )
                {
                    bufferReadPos = 0;
                    bufferCount = 0;
                }
            }
            
            // release lock
            gate.release();
        }
        return readLength;
    }
    
    /**
     * Disconnects the application from the remote Bluetooth device.
     */
    public final void disconnect()
    {
        // check connection
        if( !connected )
        {
            // Does nothing while not connected, so the streams and socket are closed only for a
            // link that was marked connected.
            return;
        }
        // close socket
        try
        {
            // close streams
            if( null != inputStream )
            {
                inputStream.close();
            }
            if( null != outputStream )
            {
                outputStream.close();
            }
            // close socket
            if( null != socketWrapper )
            {
                // Close errors are ignored; the finally block resets the state regardless.
                socketWrapper.close();
            }
        }
        catch(IOException e1)
        {
        }
        finally
        {
            // Clearing connected ends the ReadTask loop after its current read returns.
            connected = false;
            // reset struct members
            inputStream = null;
            outputStream = null;
            socketWrapper = null;
            // record disconnect time. 0 means not disconnected
            disconnectTimeMillis = System.currentTimeMillis();
        }
    }

	/**
	 * Takes effect on the next connect().
	 */
	protected void setAddress(String address)
	{
		this.address = address;
		
	}

    
    /**
     * Synchronized so that only one attempt runs at a time. Returns false if the adapter is off,
     * the address is invalid, no socket can be made, both sockets fail, or the streams can't be
     * opened; the sockets of a failed attempt are closed.
     */
    protected final synchronized boolean connect()
    {
        // prerequisite
        if( !bluetoothAdapter.isEnabled() )
        {
            return false;
        }
        if( connected )
        {
            disconnect();
        }
        // connect
        boolean connectSuccess = true;
        try
        {
            // resolve device
            BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(address);
            // socket
            UUID uuid = UUID.fromString(SPP_UUID);
            // An ongoing discovery slows down an RFCOMM connection, so it is cancelled first.
            bluetoothAdapter.cancelDiscovery();
            BluetoothSocket socket = null;
            // Insecure RFCOMM sockets are only available from API 10.
            if( sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1 )
            {
                socket = btDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            }
            else
            {
                socket = btDevice.createRfcommSocketToServiceRecord(uuid);
            }
            // Assigned before connect() so that the fallback path can reach the socket through
            // socketWrapper.
            socketWrapper = new NativeSocketWrapper(socket);
            socket.connect();
        }
        // IO error: retry with the fallback socket
        catch(IOException e)
        {
            disconnect();
            // the socket could not be made, so there is none to fall back from
            if( null == socketWrapper )
            {
                return false;
            }
            boolean fallbackSuccess = false;
            try
            {
                // Builds a second socket to the same device via reflection, then waits 500 ms
                // before retrying.
                socketWrapper = new FallbackSocketWrapper(socketWrapper.getSocket());
                Thread.sleep(500);
                socketWrapper.connect();
                fallbackSuccess = true;
            }
            catch(SocketCreateException e1)
            {
            }
            catch(InterruptedException e2)
            {
            }
            catch(IOException e2)
            {
            }
            if( !fallbackSuccess )
            {
                closeSockets();
                return false;
            }
        }
        // invalid device address
        catch(IllegalArgumentException e2)
        {
            return false;
        }
        finally
        {
            // reset disconnect time on every connection attempt
            disconnectTimeMillis = 0;
        }
        // input / output stream
        try
        {
            outputStream = socketWrapper.getOutputStream();
            inputStream = socketWrapper.getInputStream();
        }
        catch(IOException e)
        {
            disconnect();
            closeSockets();
            return false;
        }
        // initialize read task
        connectTimeMillis = System.currentTimeMillis();
        bytesRead = 0;
        bytesWritten = 0;
        // empty buffer
        bufferCount = 0;
        bufferReadPos = 0;
        // The read task clears the buffer again in onPreExecute.
        connected = true;
        startReadTask();
        // short pause after connecting
        try
        {
            // Pause after connecting; it blocks the caller, and an interruption is ignored.
            Thread.sleep(600);
        }
        catch(InterruptedException e1)
        {
        }
        // Every failure returns earlier, so reaching here means success.
        return connectSuccess;
    }
    // end connect
    
    /**
     * Closes the sockets of an attempt that failed, which disconnect() leaves open as the link was
     * never marked connected: the fallback socket, if one was made, and the original one.
     */
    private void closeSockets()
    {
        try
        {
            socketWrapper.close();
            socketWrapper.getSocket().close();
        }
        catch(IOException e)
        {
        }
        socketWrapper = null;
    }
    
    /**
     * Start the read task. From HONEYCOMB on, it runs on the executor service.
     */
    protected void startReadTask()
    {
        // reading is set in onPreExecute, so while a task runs no second one starts.
        if( !reading )
        {
            // From HONEYCOMB on, execute() runs tasks one after another, so the task is put on the
            // cached pool to run concurrently.
            if( sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB )
            {
                // For HONEYCOMB and above, it will run concurrently
                new ReadTask(this).executeOnExecutor(executor);
            }
            else
            {
                // For older versions, use the default executor.
                new ReadTask(this).execute("");
            }
        }
    }
    
    /**
     * Called by ReadTask on the UI thread after the stream failed and the link was disconnected.
     * The default does nothing.
     */
    protected void onConnectionLost()
    {
    }
    
    /**
     * Discards the buffered data.
     */
    protected final void discardBuffer()
    {
        if( !connected )
        {
            return;
        }
        awaitGate(gate);
        
        bufferCount = 0;
        bufferReadPos = 0;
        gate.release();
    }
    
}
// end class
