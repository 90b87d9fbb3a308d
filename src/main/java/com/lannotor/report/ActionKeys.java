/*
 * String keys for action arguments; it implements CommonColumns, so those constants are reachable
 * through this type as well.
 */
package com.lannotor.report;

import com.lannotor.erp.CommonColumns;

public abstract class ActionKeys implements CommonColumns {
	public static final String KEY_PRINT_HISTORY = "printhistory";
	public static final String KEY_PLATE_NO = "plateno";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ARGS = "args";
}
