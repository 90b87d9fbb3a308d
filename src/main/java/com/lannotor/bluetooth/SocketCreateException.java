/*
 * Checked exception that wraps whatever stopped a socket from being created.
 */
package com.lannotor.bluetooth;

public final class SocketCreateException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SocketCreateException(Exception e1)
    {
        super(e1);
    }
}
