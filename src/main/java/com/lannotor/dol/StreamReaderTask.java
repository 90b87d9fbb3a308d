/*
 * Background task that reads the owner's input stream while the owner stays connected, decodes
 * each chunk as UTF-8 and splits the accumulated text on the ESC character. Each complete segment
 * that starts with the cursor prefix has the prefix stripped and is sent to JavaScript as command
 * 23301. The last, unterminated segment is kept for the next read. When reading ends, finishRead
 * runs on the UI thread, clears the owner's reading flag, and then either disconnects and reports
 * the loss after an error or closes the stream after a normal stop.
 */
package com.lannotor.dol;

import android.os.AsyncTask;

import com.lannotor.Common;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 读取连接的数据流，按ESC分隔，把带光标前缀的数据发送给JS
 */
final class StreamReaderTask extends AsyncTask {
    /**
     * Upper bound on the bytes taken from one read call.
     */
    private static final int BUFFER_SIZE = 4096;
    private static final int RESULT_ERROR = 1;
    private static final int RESULT_CLOSED = 2;
    
    /**
     * Six characters long, which is why matching segments are cut with substring(6).
     */
    private static final String CURSOR_PREFIX = "[50;0H";
    
    /**
     * 按Esc键的键值
     */
    private String ESCAPE_CHAR = Character.toString((char) 27);
    
    /**
     * Text after the last ESC seen so far, which is still waiting for its terminator.
     */
    private String pending = "";
    
    final ScannerConnection owner;
    
    StreamReaderTask(ScannerConnection owner) {
        this.owner = owner;
    }
    
    private Integer readStream() {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytes = 0;
        
        // The loop ends normally only when owner.connected turns false.
        while (owner.connected) {
            try {
                // Blocks until data arrives; a return of -1 means end of stream and is handled
                // like an IOException.
                bytes = owner.inputStream.read(buffer);
            } catch (IOException e1) {
                return Integer.valueOf(RESULT_ERROR);
            }
            
            if (bytes != -1) {
                try {
                    // With pending "[50;0HAB<ESC>[50;0HC", a split with limit -1 gives
                    // ["[50;0HAB", "[50;0HC"]; "AB" is sent, and "[50;0HC" stays pending until its
                    // ESC arrives.
                    pending += new String(Arrays.copyOfRange(buffer, 0, bytes), "UTF-8");
                    
                    // 按ESC分隔
                    String[] segments = (pending.split(ESCAPE_CHAR, -1));
                    
                    // 只有2条或以上才做
                    if (segments.length > 1) {
                        // 处理连续写入的数据
                        for (int looper = 0; looper < segments.length - 1; looper++) {
                            // 限定开始的字符串
                            if (segments[looper].startsWith(CURSOR_PREFIX)) {
                                // 处理从下标6开始的字符串
                                String notifyData = segments[looper].substring(6);
                                
                                // Each matching segment becomes a separate message, with the
                                // stripped text as para1.
                                JSONObject inform = new JSONObject();
                                inform.put("cmd", 23301);
                                inform.put("para1", notifyData);
                                Common.sendToJs(inform);
                            }
                        }
                        
                        // 保留最后一段未完成的数据
                        pending = segments[segments.length - 1];
                    }
                } catch (Exception e) {
                    // A failure while handling one chunk is only logged, and the loop goes on
                    // reading.
                    e.printStackTrace();
                }
            } else {
                return Integer.valueOf(RESULT_ERROR);
            }
        }
        return Integer.valueOf(RESULT_CLOSED);
    }
    
    private void finishRead(Integer result) {
        owner.reading = false;
        
        // On error, teardown and reporting happen only if the owner is still marked connected;
        // otherwise nothing more is done.
        if (RESULT_ERROR == result.intValue()) {
            if (owner.connected) {
                owner.disconnect();
                owner.onConnectionLost();
            }
        } else {
            try {
                // After a normal stop the stream is closed, and the field is set to null even when
                // close throws.
                owner.inputStream.close();
                owner.inputStream = null;
            } catch (IOException e1) {
                owner.inputStream = null;
            }
        }
    }
    
    @Override
    protected final Object doInBackground(Object... args) {
        return readStream();
    }
    
    @Override
    public final void onPostExecute(Object objResult) {
        // Runs on the UI thread with the Integer returned by readStream.
        finishRead((Integer) objResult);
    }
    
    @Override
    public final void onPreExecute() {
        // Set before the background read starts, so startReadTask sees it at once.
        owner.reading = true;
    }
}
