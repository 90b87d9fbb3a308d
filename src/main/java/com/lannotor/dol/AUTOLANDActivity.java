/*
 * Starts the Cordova page at launchUrl and then checks storage writing and fine location; if
 * either is not granted, one dialog lists each missing permission, and its OK button hands the
 * missing list to PermissionRequestClickListener.
 */
package com.lannotor.dol;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面: loads the start page and asks for the permissions the app needs
 */
public class AUTOLANDActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        requestMissingPermissions();
    }

    private void requestMissingPermissions() {
        // The message starts with the permission_info text and gets one line per missing
        // permission; for example, storage granted but location not gives missing =
        // [ACCESS_FINE_LOCATION] and the info text, a newline, then the permission_wifi text.
        List<String> missing = new ArrayList<>();
        StringBuilder message = new StringBuilder(getString(R.string.permission_info));
        addIfMissing(missing, message, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_sd);
        addIfMissing(missing, message, Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_wifi);
        // When both are granted the list is empty and no dialog is shown.
        if (!missing.isEmpty()) {
            new AlertDialog.Builder(this).setTitle(R.string.permission_ask).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this, missing)).show();
        }
    }

    private void addIfMissing(List<String> missing, StringBuilder message, String permission, int nameId) {
        // Each permission is checked on its own, so the order of the addIfMissing calls sets the
        // order of the lines.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            missing.add(permission);
            message.append('\n').append(getString(nameId));
        }
    }
}
