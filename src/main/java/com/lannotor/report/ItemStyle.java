/*
 * Pairs a CSS class with an item's expected value count.
 */
package com.lannotor.report;

public final class ItemStyle {
	public String cssClass = "";
	public int columns = 0;
	public ItemStyle(String s, int c){
		this.cssClass = s;
		this.columns = c;
	}
}
