package com.lannotor.report;

final class ClearPageTask implements Runnable {
	final Plugins plugins;
	
	private final String pageName;
	
	ClearPageTask(Plugins p, String pn){
		this.plugins = p;
		this.pageName = pn;
	}
	
	@Override
	public final void run(){
		plugins.loadHtml(pageName);
	}
}
