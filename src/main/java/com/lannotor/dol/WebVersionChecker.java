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

            while ( (line = br.readLine()) != null ) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    latestVersionName = matcher.group(1);
                    break;
                }
            }

            if (!latestVersionName.isEmpty()) {
                int compare = latestVersionName.compareTo(owner.packageInfo.versionName);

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
}
