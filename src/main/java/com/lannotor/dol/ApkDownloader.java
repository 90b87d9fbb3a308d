/*
 * Downloads the update APK named by the owner's version info from the first server URL into the
 * public Downloads directory, running on the AppUpdater worker thread. Progress, completion and
 * failures go back as messages to the owner's uiHandler, so everything visible to the user happens
 * on the main looper. The MSG_DOWNLOADED message is what starts installation there. It reads
 * owner.serverUrls, owner.versionInfo.title and owner.cancelled and writes owner.progress, so
 * versionInfo must already be filled by a version check before this runs.
 */
package com.lannotor.dol;

import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ApkDownloader implements Runnable {
    /**
     * Shared updater state: the URLs, version info, cancel flag, progress and handler are all read
     * or written through this reference.
     */
    final AppUpdater owner;
    ApkDownloader(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // When storage is not mounted, nothing is downloaded; only a toast is posted, and no
            // MSG_ERROR is sent.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // With an empty serverUrls array the method does nothing and sends no message
                    // at all.
                    if (owner.serverUrls.length > 0) {
                        // The server prefix and the title are joined with no separator added, so
                        // the title is a path relative to that prefix.
                        HttpURLConnection connection = (HttpURLConnection) new URL(owner.serverUrls[0] + owner.versionInfo.title).openConnection();
                        connection.connect();

                        // The content length is used both as the divisor for the percentage and as
                        // the completion threshold after the loop.
                        int fileLength = connection.getContentLength();
                        InputStream stream = connection.getInputStream();

                        File pathToFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // getName() drops any directory part of the title, so the file always
                        // lands directly in Downloads. UpdateHandler recomputes this same path to
                        // install it, so the two must stay in step.
                        File file = new File(pathToFile, new File(owner.versionInfo.title).getName());
                        FileOutputStream fos;
                        // If the output file cannot be opened, the network stream and connection
                        // are closed before rethrowing, and the outer IOException handler then
                        // reports MSG_ERROR.
                        try {
                            fos = new FileOutputStream(file);
                        } catch (IOException e) {
                            stream.close();
                            connection.disconnect();
                            throw e;
                        }

                        int readBytes = 0;
                        int totalReadBytes = 0;
                        int previousProgress = 0;
                        // Reads are done in chunks of up to 32 KiB.
                        byte buf[] = new byte[32768]; // io size

                        try {
                            // A read returning 0 or -1 ends the loop.
                            while ((readBytes = stream.read(buf)) > 0) {
                                try {
                                    fos.write(buf, 0, readBytes);
                                } catch (IOException ioe) {
                                    fos.close();
                                    stream.close();
                                    owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, "[Download APK]IOException. fos.write").sendToTarget();
                                    return;
                                }
                                totalReadBytes += readBytes;
                                // The multiplication is done in long to avoid int overflow on
                                // large files. Integer division truncates, so 15,000,000 of
                                // 20,000,000 bytes gives 1,500,000,000 / 20,000,000 = 75.
                                owner.progress = Math.round(totalReadBytes * 100L / fileLength);

                                // A message is sent only when the whole percentage rises, so there
                                // are at most about 100 progress messages rather than one per
                                // chunk.
                                if (owner.progress > previousProgress) {
                                    previousProgress = owner.progress;
                                    owner.uiHandler.obtainMessage(AppUpdater.MSG_PROGRESS, Integer.valueOf(owner.progress)).sendToTarget();
                                }

                                // Cancellation is polled once per chunk. Thread.interrupted() also
                                // clears the interrupt flag. The partly written file is left in
                                // place.
                                if (owner.cancelled || Thread.interrupted()) {
                                    fos.flush();
                                    fos.close();
                                    stream.close();
                                    owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, "interceptFlag || Thread.interrupted").sendToTarget();
                                    return;
                                }
                            }
                            fos.flush();
                            fos.close();
                            stream.close();
                        } catch (IOException e) {
                            fos.flush();
                            fos.close();
                            stream.close();
                            owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, String.format("[Download APK]IOException. %s", e.getLocalizedMessage())).sendToTarget();
                            return;
                        }

                        // Success is judged by the byte count: fewer bytes than the advertised
                        // length reports "file size error" instead of starting installation.
                        if (totalReadBytes >= fileLength) {
                            owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_DOWNLOADED);
                        } else {
                            owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, "file size error.").sendToTarget();
                        }
                        fos.close();
                        stream.close();
                    }
            } else {
                // 토스트는 UI 스레드에서 표시
                owner.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Toast must be shown on the UI thread, which is why it is posted to
                        // uiHandler rather than called directly.
                        Toast.makeText(owner.context, owner.storageErrorText, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (MalformedURLException mue) {
            // Raised when the joined server prefix and title do not form a valid URL.
            owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, "[Download APK]MalformedURLException.").sendToTarget();
            mue.printStackTrace();
        } catch (IOException ioe) {
            // Covers connection failures and the rethrown failure to open the output file.
            owner.uiHandler.obtainMessage(AppUpdater.MSG_ERROR, String.format("[Download APK]IOException. %s", ioe.getLocalizedMessage())).sendToTarget();
            ioe.printStackTrace();
        }
    }   
}
