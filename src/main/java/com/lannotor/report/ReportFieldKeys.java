/*
 * String constants naming report request fields: job type, header flags, sender, recipient,
 * vehicle and customer details, title and content.
 */
package com.lannotor.report;

public final class ReportFieldKeys {
	public static final String KEY_JOB_TYPE = "jobType";
	public static final String KEY_HAS_COMPANY_INFO = "hasCompanyInfo";
	public static final String KEY_HAS_CUSTOMER_INFO = "hasCustomerInfo";
	public static final String KEY_SENDER = "sender";
	public static final String KEY_RECIPIENT = "recipient";
	/**
	 * "plateNo" differs only in case from ActionKeys.KEY_PLATE_NO ("plateno"), so the two are not
	 * interchangeable as keys.
	 */
	public static final String KEY_PLATE_NO_FIELD = "plateNo";
	public static final String KEY_VIN = "vin";
	public static final String KEY_MODEL = "model";
	public static final String KEY_CUST_NAME = "custName";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
}
