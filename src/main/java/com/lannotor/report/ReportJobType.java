/*
 * Report job kinds, each with a fixed integer code; fromCode converts a received integer back into
 * a constant.
 */
package com.lannotor.report;

public enum ReportJobType {
	UNKNOWN(0),
	PRINT_DOLPAGE(1),
	PRINT_OBDII(2),
	PRINT_SCREEN(3),
	PRINT_SHORTTEST(4),
	SAVE_DOLPAGE(21),
	MAIL_DOLPAGE(41),
	MAIL_OBDII(42),
	MAIL_SCREEN(43),
	MAIL_SHORTTEST(44);
	private final int code;
	
	ReportJobType(int code){
		this.code = code;
	}
	
	private int getCode(){
		return this.code;
	}
	
	/**
	 * Each listed code maps to its constant; any other value, including 0, returns UNKNOWN, so a
	 * mistyped code never throws.
	 */
	public static ReportJobType fromCode(int v){
		switch(v){
			case 1:
				return PRINT_DOLPAGE;
			case 2:
				return PRINT_OBDII;
			case 3:
				return PRINT_SCREEN;
			case 4:
				return PRINT_SHORTTEST;
			case 21:
				return SAVE_DOLPAGE;
			case 41:
				return MAIL_DOLPAGE;
			case 42:
				return MAIL_OBDII;
			case 43:
				return MAIL_SCREEN;
			case 44:
				return MAIL_SHORTTEST;
			default:
				return UNKNOWN;
		}
	}
}
