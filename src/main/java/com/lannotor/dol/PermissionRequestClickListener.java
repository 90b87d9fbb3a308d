/*
 * When a dialog button is pressed, asks the system for the listed permissions on behalf of
 * AUTOLANDActivity.
 */
package com.lannotor.dol;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import java.util.List;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    final AUTOLANDActivity activity;

    private final List<String> permissions;

    PermissionRequestClickListener(AUTOLANDActivity activity, List<String> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The answer comes back to the activity's onRequestPermissionsResult with request code
        // 3301.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 3301);
    }
}
