/*
 * Wraps a second Bluetooth socket made by calling the remote device's createRfcommSocket(int)
 * through reflection with channel 1. The original socket stays in the parent and is still what
 * getSocket, getName and getAddress use. Any failure while looking up or invoking that method
 * becomes a SocketCreateException.
 */
package com.lannotor.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class FallbackSocketWrapper extends NativeSocketWrapper
{
    BluetoothSocket socket;
    
    public FallbackSocketWrapper(BluetoothSocket socket) throws SocketCreateException
    {
        super(socket);
        try
        {
            Class<?> clazz = socket.getRemoteDevice().getClass();
            // Integer.TYPE is the primitive int class, so getMethod matches a
            // createRfcommSocket(int) signature.
            Class<?>[] paramTypes = new Class<?>[]
            { Integer.TYPE };
            
            Method m = clazz.getMethod("createRfcommSocket", paramTypes);
            // Reflection unboxes this Integer to the int argument.
            Object[] params = new Object[]
            { Integer.valueOf(1) };
            
            // The new socket is created on the remote device of the original socket.
            this.socket = (BluetoothSocket)m.invoke(socket.getRemoteDevice(), params);
        }
        catch(Exception e1)
        {
            throw new SocketCreateException(e1);
        }
    }
    
    private BluetoothSocket getFallbackSocket()
    {
        return socket;
    }
    
    /**
     * Streams, connect and close use the fallback socket. getSocket, getName and getAddress are
     * final in the parent and still use the original socket.
     */
    @Override
    public final InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }
    
    @Override
    public final OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }
    
    @Override
    public final void connect() throws IOException
    {
        socket.connect();
    }
    
    @Override
    public final void close() throws IOException
    {
        socket.close();
    }
}
