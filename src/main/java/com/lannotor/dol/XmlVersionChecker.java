/*
 * Fetches the version XML from each server URL in turn, stopping at the first that answers HTTP
 * 200 with a document parseVersionXml accepts. It then compares the parsed status with the
 * installed versionCode. A higher status sends MSG_UPDATE_AVAILABLE; otherwise it sends
 * MSG_UP_TO_DATE and records the check time, which lets AppUpdater skip checks within
 * checkIntervalMs. Each server's failure is logged and the next is tried. If none succeeds,
 * MSG_UP_TO_DATE is still sent but no time is saved.
 */
package com.lannotor.dol;

import com.lannotor.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class XmlVersionChecker implements Runnable {
    final AppUpdater owner;
    XmlVersionChecker(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean success = false;

        // Only the opening report is sent on this path.
        AppUpdater.sendReport(true, owner.reportParam);

        for (int i = 0; i < owner.serverUrls.length; i++) {
            String message = null;
            HttpURLConnection connection = null;

            try {
                // The file name is appended directly to each server prefix.
                URL updateURL = new URL(owner.serverUrls[i] + owner.versionFileName);
                connection = (HttpURLConnection) updateURL.openConnection();
                // The connect phase is limited to 10 s. No read timeout is set.
                connection.setConnectTimeout(10000);
                connection.setUseCaches(false);
                connection.connect();

                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    InputStream is = connection.getInputStream();

                    if (AppUpdater.parseVersionXml(is, owner.versionInfo)) {
                        // For example, a server status of 15 against an installed versionCode of
                        // 14 reports an update.
                        if (owner.versionInfo.status > owner.packageInfo.versionCode) {
                            owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_UPDATE_AVAILABLE);
                        } else {
                            owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_UP_TO_DATE);
                            owner.saveLastUpdateTime();
                        }
                        success = true;
                    } else {
                        message = "ReadMyVersionXML - false";
                    }
                } else {
                    message = "HttpURLConnection - not HTTP_OK.";
                }
                // Disconnecting here and again in finally covers both the success path and the
                // exception paths.
                connection.disconnect();
                if(success) {
                    break;
                }
            }catch (MalformedURLException e) {
                message = "HttpURLConnection - MalformedURLException.";
            } catch (IOException e) {
                message = "HttpURLConnection - IOException.";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // message stays null after a successful server, so only failures are logged.
            if(message != null) {
                Common.logDebug("mCheckingVersionFromURL", message);
                Common.writeFileLog(String.format("[mCheckingVersionFromURL] %s", message));
            }
        }
        if(!success) {
            owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_UP_TO_DATE);
        }
    }
}
