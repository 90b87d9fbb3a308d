/*
 * Fills in the AppUpdater settings for this app: the preference name, version file name, file
 * provider authority, two update server URLs, the store page, and dialog texts read from string
 * resources.
 */
package com.lannotor.dol;

import android.content.Context;

public final class DolUpdateChecker extends
        AppUpdater {
	
	public DolUpdateChecker(Context paramContext) {
		super(paramContext);
		this.prefsName = "dol_update";
		this.showDialogOnly = false;
		this.useWebCheck = false;
		this.authority = "com.lannotor.dol.fileprovider";
		this.serverUrls = new String[] { "https://updates-primary.example/update/",
				"https://updates-secondary.example/update/" };
		this.storeUrl = "https://play.google.com/store/apps/details?id=com.lannotor.dol";
		this.versionFileName = "dol_update.xml";
		this.checkIntervalMs = 0;
		// Resources are read from the Context passed in, so that Context must not be null.
		this.title = paramContext.getResources().getString(R.string.update_there);
		this.message = paramContext.getResources().getString(R.string.update_market);
		this.reportParam = paramContext.getResources().getString(R.string.chk_version);
		this.updateParam = paramContext.getResources().getString(R.string.download);
		this.storageErrorText = paramContext.getResources().getString(R.string.update_error);
	}
}
