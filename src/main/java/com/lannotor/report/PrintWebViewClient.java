/*
 * Drives a print job from a WebView page load. When the page finishes, plugins.printWebView prints
 * it and the pending callback receives success or an error. Any navigation attempt instead fails
 * the pending callback. Both paths then call resetPrintJob.
 */
package com.lannotor.report;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PrintWebViewClient extends WebViewClient {
	final Plugins plugins;
	
	PrintWebViewClient(Plugins p){
		this.plugins = p;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url){
		// Printing runs even when no callback is pending; only the reporting is conditional.
		boolean result = plugins.printWebView(view);
		if(plugins.callbackContext != null){
			if(result){
				plugins.callbackContext.success();
			}
			else{
				plugins.callbackContext.error("[createWebPrintJob] Exception!");
			}
			plugins.resetPrintJob();
		}
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url){
		if(plugins.callbackContext != null){
			plugins.callbackContext.error("print fail");
			plugins.resetPrintJob();
		}
		
		// Returning false lets the WebView continue loading the URL after the job has been failed.
		return false;
	}
}
