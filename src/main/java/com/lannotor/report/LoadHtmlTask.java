/*
 * Keeps the HTML content so Plugins.loadHtml can take it later, on whichever thread runs this.
 */
package com.lannotor.report;

final class LoadHtmlTask implements Runnable {
	final Plugins plugins;
	
	private final String content;
	
	LoadHtmlTask(Plugins plugins, String content){
		this.plugins = plugins;
		this.content = content;
	}
	
	@Override
	public final void run(){
		plugins.loadHtml(content);
	}
}
