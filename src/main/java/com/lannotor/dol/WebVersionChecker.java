/*
 * Checks for a newer version by downloading the page at owner.storeUrl, scanning it line by line
 * for a softwareVersion value, and comparing that with the installed versionName. It sends
 * MSG_UP_TO_DATE or MSG_UPDATE_AVAILABLE to the owner's uiHandler. If no version is found or any
 * exception occurs, no result message is sent. The check is bracketed by sendReport(true, …) and
 * sendReport(false, ""), and the closing report goes out even after a failure.
 */
package com.lannotor.dol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebVersionChecker implements Runnable {
    final AppUpdater owner;
    WebVersionChecker(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BufferedReader br = null;

        AppUpdater.sendReport(true, owner.reportParam);

        try {
            URL url = new URL(owner.storeUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //"softwareVersion">1.48</div>
            Pattern pattern = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");

            String latestVersionName = "";            
            String line = "";

            // The first matching line wins, and the rest of the page is not read.
            while ( (line = br.readLine()) != null ) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    latestVersionName = matcher.group(1);
                    break;
                }
            }

            if (!latestVersionName.isEmpty()) {
                // packageInfo must already be loaded by checkForUpdate; a null versionName throws,
                // which lands in the catch below.
                int compare = compareVersions(latestVersionName, owner.packageInfo.versionName);

                if (compare <= 0) {
                    owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_UP_TO_DATE);
                } else if (compare > 0) {
                    owner.uiHandler.sendEmptyMessage(AppUpdater.MSG_UPDATE_AVAILABLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AppUpdater.sendReport(false, "");
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9.
     */
    private static int compareVersions(String latest, String installed) {
        String[] latestParts = latest.split("\\.");
        String[] installedParts = installed.split("\\.");
        for (int i = 0; i < Math.max(latestParts.length, installedParts.length); i++) {
            int compare = Integer.compare(versionPart(latestParts, i), versionPart(installedParts, i));
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        // Keeps only each part's leading digits: "3beta" gives 3, and "rc1" or a missing part
        // gives 0.
        String digits = index < parts.length ? parts[index].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
