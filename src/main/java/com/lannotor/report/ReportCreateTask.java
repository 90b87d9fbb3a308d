package com.lannotor.report;

import org.apache.cordova.CallbackContext;

final class ReportCreateTask implements Runnable {
	final Plugins plugins;
	
	private final String plateNo;
	private final String vin;
	private final String customerName;
	private final String jobType;
	private final String extra;
	private final CallbackContext callback;

	ReportCreateTask(Plugins p, String pn, String v, String cn, String t, String a, CallbackContext cb){
		this.plugins = p;
		this.plateNo = pn;
		this.vin = v;
		this.customerName = cn;
		this.jobType = t;
		this.extra = a;
		this.callback = cb;
	}
	
	@Override
	public final void run(){
		String fp = Plugins.sendMail(plateNo, vin, customerName, jobType, extra);
		if(fp != ""){
			callback.error(fp);
		}
		else{
			callback.success();
		}
	}
}
