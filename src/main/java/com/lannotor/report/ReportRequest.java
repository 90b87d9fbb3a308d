/*
 * Report request record; title and content default to empty, type to UNKNOWN.
 */
package com.lannotor.report;

import com.lannotor.erp.BaseRecord;

public final class ReportRequest extends BaseRecord {
	public String title = "";
	public ReportJobType type = ReportJobType.UNKNOWN;
	public String content = "";
}
