/*
 * Shared view of a Bluetooth connection, so callers can use either the direct socket or a
 * substitute one; getSocket returns a BluetoothSocket directly.
 */
package com.lannotor.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketWrapper
{
    InputStream getInputStream() throws IOException;
    
    OutputStream getOutputStream() throws IOException;
    
    String getName();
    
    void connect() throws IOException;
    
    String getAddress();
    
    void close() throws IOException;
    
    BluetoothSocket getSocket();
}
