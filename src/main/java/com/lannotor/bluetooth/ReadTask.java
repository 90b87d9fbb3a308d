package com.lannotor.bluetooth;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * A task to receive bytes into the DolLink, usually run in a separate thread other than the UI thread.
 *
 */
final class ReadTask extends AsyncTask
{
    /**
     * Size of the read buffer.
     */
    private static final int        READ_BUFFER_SIZE = 8192;
    
    /**
     * Codes for the result.
     */
    private static final int        RESULT_CLOSED    = 1;
    
    /**
     * Also used when the loop ends because connected became false.
     */
    private static final int        RESULT_CANCELLED = 2;

    final DolLinkBase              owner;
    
    /**
     * Construct with an owner DolLink.
     *
     * @param owner
     *            The owner DolLink.
     */
    ReadTask(DolLinkBase owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Open the data input stream and read data until there is none.
     *
     * @return A result code after the stream is closed.
     */
    private Integer readLoop()
    {
        // Runs on the background thread until the owner disconnects, the stream fails, or the task
        // is cancelled.
        byte[] streamBuffer = new byte[READ_BUFFER_SIZE];
        int bytesToRead = 0;
        Integer result = null;
        while( owner.connected )
        {
            // read at most streamBuffer bytes available
            try
            {
                // Blocks until data arrives. Closing the stream in disconnect() usually makes this
                // throw, which ends the loop.
                bytesToRead = owner.inputStream.read(streamBuffer);
            }
            catch(IOException e)
            {
                result = RESULT_CLOSED;
                break;
            }
            // -1 means end of stream.
            if( -1 == bytesToRead )
            {
                result = RESULT_CLOSED;
                break;
            }
            
            // wait and acquire the gatekeeper
            DolLinkBase.awaitGate(owner.gate);
            // Counts every received byte, including chunks that are dropped below.
            owner.bytesRead += bytesToRead;
            
            // like streaming video, we will not retransmit the remaining
            // buffered data, but will discard all; a read that fills the whole read buffer is dropped
            if( bytesToRead < READ_BUFFER_SIZE )
            {
                // If not enough space, throw out all data.
                if( owner.bufferCount + bytesToRead > DolLinkBase.BUFFER_SIZE )
                {
                    // Appending would overrun the owner's 16384-byte buffer, so all pending data
                    // is dropped. For example, 12000 buffered plus 5000 new restarts at 0 with
                    // only the new 5000. A read that fills all 8192 bytes is never stored.
                    owner.bufferCount = 0;
                    owner.bufferReadPos = 0;
                }
                System.arraycopy(streamBuffer, 0, owner.buffer, owner.bufferCount, bytesToRead);
                owner.bufferCount += bytesToRead;
            }
            
            // release the gatekeeper
            owner.gate.release();
            // Cancellation is only checked after a read returns, so a blocked read delays it.
            if( isCancelled() )
            {
                result = RESULT_CANCELLED;
                break;
            }
        }
        // end while
        
        if( null == result )
        {
            result = RESULT_CANCELLED;
        }
        return result;
    }
    // end readLoop
    
    private void handleResult(Integer result)
    {
        owner.reading = false;
        
        // if task is not cancelled
        if( RESULT_CLOSED == result )
        {
            // if stream encounters error (I/O error or EOF), network error handling procedure
            if( owner.connected )
            {
                // destroy socket etc. A disconnect() will close I/O streams too
                owner.disconnect();
                // pass on the connection lost method to subclass
                owner.onConnectionLost();
            }
        }
        else
        {
            try
            {
                // close and release the input stream
                owner.inputStream.close();
                owner.inputStream = null;
            }
            catch(IOException e)
            {
                owner.inputStream = null;
            }
        }
        // end if / else task is not cancelled
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
    	    // Runs on a worker thread; the result code goes to onPostExecute.
    	    return readLoop();
    }

    /**
     * Handle runs on the UI thread.
     */
    @Override
    public final void onPostExecute(Object result)
    {
    	// Runs on the UI thread. A closed stream on a link still marked connected disconnects it
    	// and reports onConnectionLost. Any other result only closes the input stream.
    	Integer i=(Integer)result;
        owner.reading = false;
        
        // if task is not cancelled
        if( RESULT_CLOSED ==i)
        {
            // if stream encounters error (I/O error or EOF), network error handling procedure
            if( owner.connected )
            {
                // destroy socket etc. A disconnect() will close I/O streams too
                owner.disconnect();
                // pass on the connection lost method to subclass
                owner.onConnectionLost();
            }
        }
        else
        {
            try
            {
                // close and release the input stream
                owner.inputStream.close();
                owner.inputStream = null;
            }
            catch(IOException e)
            {
                owner.inputStream = null;
            }
        }
    }

    @Override
    public final void onPreExecute()
    {
        // Runs on the UI thread before the loop starts. It clears the buffer and marks reading so
        // startReadTask won't start a second task.
        owner.bufferReadPos = 0;
        owner.bufferCount = 0;
        
        owner.reading = true;
    }

}
