/*
 * Runs on the looper it is given, which AppUpdater sets to the main looper. Each updater message
 * becomes a JSON packet for script code, with cmd set to CMD_OFFSET and para1 to the message type.
 * It also drives the flow: MSG_UPDATE_AVAILABLE either shows the store dialog or starts the APK
 * download on a new worker thread, and MSG_DOWNLOADED starts installing the file the downloader
 * wrote.
 */
package com.lannotor.dol;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannotor.Common;

import java.io.File;

import org.json.JSONObject;

final class UpdateHandler extends Handler {
    final AppUpdater owner;
    UpdateHandler(AppUpdater owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        int msgType = msg.what;
        JSONObject packet = new JSONObject();
        try {
            packet.put("cmd", AppUpdater.CMD_OFFSET);
            packet.put("para1", msgType);

            switch(msgType) {
                case AppUpdater.MSG_PROGRESS:
                    // ApkDownloader always sends the progress as an Integer in obj.
                    packet.put("para2", ((Integer) msg.obj).intValue());
                    Common.sendToJs(packet);
                    break;
                case AppUpdater.MSG_DOWNLOADED:
                    Common.sendToJs(packet);
                    File pathToFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // This must compute the same path ApkDownloader wrote to, from the title's
                    // last segment inside Downloads.
                    File file = new File(pathToFile, new File(owner.versionInfo.title).getName());
                    owner.installApkFile(file);
                    break;
                case AppUpdater.MSG_UPDATE_AVAILABLE:
                    // In dialog-only mode no packet is sent and no download starts.
                    if (owner.showDialogOnly) {
                        owner.showStoreDialog();
                        break;
                    }
                    packet.put("para2", owner.updateParam);
                    Common.sendToJs(packet);

                    owner.worker = new Thread(owner.downloader);
                    owner.worker.start();
                    break;
                case AppUpdater.MSG_UP_TO_DATE:
                    Common.sendToJs(packet);
                    break;
                case AppUpdater.MSG_INSTALL_ERROR:
                case AppUpdater.MSG_ERROR:
                    // For both error types obj holds the error text.
                    packet.put("para2", msg.obj);
                    Common.sendToJs(packet);
                    break;
            }
        } catch (Exception e){
            // Any exception, including a JSON failure or a bad obj cast, is printed and that
            // message is dropped.
            e.printStackTrace();
        }
    }
}
