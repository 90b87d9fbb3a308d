/*
 * SHORTTEST sections render items with class stTable instead of uTable.
 */
package com.lannotor.report;

public enum SectionType {
	NORMAL,
	SHORTTEST
}
