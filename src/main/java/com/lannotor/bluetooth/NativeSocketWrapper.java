/*
 * Passes each call straight to the wrapped BluetoothSocket, with name and address read from its
 * remote device. getName, getAddress and getSocket are final, while the streams, connect and close
 * can be overridden by subclasses.
 */
package com.lannotor.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeSocketWrapper implements SocketWrapper
{
    private BluetoothSocket socket = null;
    
    /**
     * The socket is not checked here; a null one fails on the first call that uses it.
     */
    public NativeSocketWrapper(BluetoothSocket socket)
    {
        this.socket = socket;
    }
    
    @Override
    public InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }
    
    @Override
    public final String getName()
    {
        return socket.getRemoteDevice().getName();
    }
    
    @Override
    public void connect() throws IOException
    {
        socket.connect();
    }
    
    @Override
    public final String getAddress()
    {
        return socket.getRemoteDevice().getAddress();
    }
    
    @Override
    public void close() throws IOException
    {
        socket.close();
    }
    
    @Override
    public final BluetoothSocket getSocket()
    {
        return socket;
    }
}
