/*
 * One report entry whose type selects how buildSections renders value, using label, layout and
 * attrs for table layout.
 */
package com.lannotor.report;

public final class ReportItem {
	public ReportItemType type;
	public Object label;
	public Object layout;
	public Object attrs;
	public Object value;
	public ReportItem(){}
	public ReportItem(ReportItemType t, Object v){
		this.type = t;
		// Defaults of "" matter because buildSections casts layout to String and compares it; the
		// no-argument constructor leaves every field null.
		this.label = "";
		this.layout = "";
		this.attrs = "";
		this.value = v;
	}
	public ReportItem(ReportItemType t, Object l, Object v){
		this.type = t;
		this.label = l;
		this.layout = "";
		this.attrs = "";
		this.value = v;
	}
	public ReportItem(ReportItemType t, Object l, Object a, Object at, Object v){
		this.type = t;
		this.label = l;
		this.layout = a;
		this.attrs = at;
		this.value = v;
	}
}
