/*
 * Dialog button listener for AppUpdater.showStoreDialog: a click opens the owner's storeUrl with
 * an ACTION_VIEW intent from the owner's context.
 */
package com.lannotor.dol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

@SuppressWarnings("deprecation")
final class StoreClickListener implements DialogInterface.OnClickListener {
    final AppUpdater owner;
    StoreClickListener(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.storeUrl));
        owner.context.startActivity(intent);
    }   
}
