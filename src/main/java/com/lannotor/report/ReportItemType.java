/*
 * Report item kinds; buildSections renders all except UNKNOWN.
 */
package com.lannotor.report;

public enum ReportItemType {
	UNKNOWN,
	TEXT,
	IMAGE,
	DS,
	FC,
	KV,
	ITEM
}
