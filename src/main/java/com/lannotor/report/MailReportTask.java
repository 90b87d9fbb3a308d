/*
 * Carries the mail fields to a thread that runs Plugins.sendMail and turns the text it returns
 * into the callback's answer.
 */
package com.lannotor.report;

import org.apache.cordova.CallbackContext;

final class MailReportTask implements Runnable {
	final Plugins plugins;
	
	private final String sn;
	private final String sender;
	private final String recipient;
	private final String fileName;
	private final String content;
	private final CallbackContext callback;

	MailReportTask(Plugins plugins, String sn, String sender, String recipient, String fileName, String content, CallbackContext callback){
		this.plugins = plugins;
		this.sn = sn;
		this.sender = sender;
		this.recipient = recipient;
		this.fileName = fileName;
		this.content = content;
		this.callback = callback;
	}
	
	@Override
	public final void run(){
		// An empty returned text counts as success; any other text is passed on as the error
		// message.
		String error = Plugins.sendMail(sn, sender, recipient, fileName, content);
		if(!error.isEmpty()){
			callback.error(error);
		}
		else{
			callback.success();
		}
	}
}
