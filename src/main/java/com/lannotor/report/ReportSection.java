/*
 * A titled group of report items plus a section type that selects its table class.
 */
package com.lannotor.report;

import java.util.ArrayList;
import java.util.List;

public final class ReportSection {
	public SectionType sectionType;
	public String title;
	public List items;
	
	/**
	 * Defaults to NORMAL with an empty, mutable item list.
	 */
	public ReportSection(){
		sectionType = SectionType.NORMAL;
		items = new ArrayList();
	}
	
	public ReportSection(SectionType st, String title, List i){
		this.sectionType = st;
		this.title = title;
		// The given list is stored as passed, not copied.
		this.items = i;
	}
}
