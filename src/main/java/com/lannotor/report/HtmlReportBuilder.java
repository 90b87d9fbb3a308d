/*
 * Assembles one self-contained HTML string for printing. The stylesheet read from app assets is
 * inlined, followed by an optional company header, an optional customer, vehicle and test block,
 * and the rendered sections, in that order. Callers set the public fields (flags, info records,
 * inspector, sections) before buildDocument runs. Missing info records are replaced with empty
 * instances, labels come from string resources, and record text is HTML-escaped. Images are
 * embedded as base64 PNG data URIs, so the page needs no external files.
 */
package com.lannotor.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;

import com.lannotor.FileUtils;
import com.lannotor.dol.R;
import com.lannotor.erp.CompanyInfo;
import com.lannotor.erp.PrintHistory;
import com.lannotor.erp.Vehicle;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HtmlReportBuilder {
	/**
	 * When false, buildCompanyHeader is not called and companyInfo is ignored.
	 */
	public boolean hasCompanyInfo;
	/**
	 * Gates the block built from customerInfo, vehicleInfo, inspector and printDate.
	 */
	public boolean hasCustomerInfo;
	public CompanyInfo companyInfo;
	public Vehicle vehicleInfo;
	public PrintHistory customerInfo;
	public Date printDate;
	public String inspector;
	/**
	 * Raw list whose elements must be ReportSection, since buildSections casts each one; an empty
	 * list renders a NO DATA div.
	 */
	public List sections;
	/**
	 * Path relative to the app's assets root, opened through AssetManager.
	 */
	private final String cssPath = "www/ui/css/dol.print.css";

	Context context;
	
	public HtmlReportBuilder(Context c){
		// printDate defaults to construction time and inspector to an empty string, so the meta
		// block always has values to format.
		this.printDate = new Date();
		this.inspector = "";
		this.sections = new ArrayList();
		this.context = c;
	}
	
	private String buildDocument(){
		// Argument order matches the placeholders: CSS, header, meta block, sections; a disabled
		// part contributes an empty string.
		return String.format("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"utf-8\"><style type=\"text/css\">%s</style></head><body>%s%s%s</body></html>", 
				readPrintCss(), hasCompanyInfo ? buildCompanyHeader() : "", hasCustomerInfo ? buildVehicleMeta() : "", buildSections());
	}
	
	@SuppressLint("NewApi")
	private String buildCompanyHeader(){
		Resources resources = this.context.getResources();
		// A null record is replaced by an empty instance stored back in the field, so later calls
		// reuse it.
		if(companyInfo == null){
			companyInfo = new CompanyInfo();
		}
		
		return String.format("<table class=\"uTable\" id=\"pHeader\"><tbody><tr><td class=\"logo\"><img></td><td class=\"info\"><div class=\"title\">%s</div><div>%s</div><div>%s: %s , %s: %s</div><div>%s: %s</div><div>E-mail: %s</div></td></tr></tbody></table>", 
				Html.escapeHtml(companyInfo.name), Html.escapeHtml(companyInfo.address), 
				resources.getString(R.string.print_col_com_tel), Html.escapeHtml(companyInfo.telephone), resources.getString(R.string.print_col_com_fax), Html.escapeHtml(companyInfo.fax), 
				resources.getString(R.string.print_col_com_website), Html.escapeHtml(companyInfo.website), Html.escapeHtml(companyInfo.email));
	}
	
	@SuppressLint({"NewApi","SimpleDateFormat"})
	private String buildVehicleMeta(){
		Resources resources = this.context.getResources();
		if(customerInfo == null){
			customerInfo = new PrintHistory();
		}
		if(vehicleInfo == null){
			vehicleInfo = new Vehicle();
		}
		
		// Mileage and year of 0 print as blank rather than "0". Only record text and the inspector
		// are escaped; resource labels go in as-is. The date uses the yyyy-MM-dd HH:mm:ss pattern
		// in the default time zone.
		return String.format("<div id=\"vMeta\"><div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>%s</td><td>%s</td><td>%s</td></tr></tbody></table></div><div class=\"sContent\"><table class=\"uTable\"><tbody><tr><td><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div></td><td><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div></td><td><div>%s: %s</div><br><div>%s: %s</div></td></tr></tbody></table></div></div>", 
				resources.getString(R.string.print_col_vmeta_cus), resources.getString(R.string.print_col_vmeta_veh), resources.getString(R.string.print_col_vmeta_test), 
				resources.getString(R.string.print_col_cus_name), Html.escapeHtml(customerInfo.name), resources.getString(R.string.print_col_cus_tel), Html.escapeHtml(customerInfo.telephone), resources.getString(R.string.print_col_cus_areacode), Html.escapeHtml(customerInfo.plateNo), resources.getString(R.string.print_col_cus_addr), Html.escapeHtml(customerInfo.address), 
				resources.getString(R.string.print_col_veh_plate), Html.escapeHtml(vehicleInfo.plateNo), resources.getString(R.string.print_col_veh_vin), Html.escapeHtml(vehicleInfo.vin), resources.getString(R.string.print_col_veh_mileage), vehicleInfo.mileage != 0 ? vehicleInfo.mileage : "", resources.getString(R.string.print_col_veh_year), vehicleInfo.year != 0 ? vehicleInfo.year : "", resources.getString(R.string.print_col_veh_model), Html.escapeHtml(vehicleInfo.model), resources.getString(R.string.print_col_veh_engine), Html.escapeHtml(vehicleInfo.engine), 
				resources.getString(R.string.print_col_test_inspector), Html.escapeHtml(inspector), resources.getString(R.string.print_col_test_date), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(printDate));
	}
	
	final String readPrintCss(){
		String html = "";
		InputStream is;
		BufferedReader reader;
		StringBuilder sb;
		String line;
		try {
			is = this.context.getAssets().open(cssPath);
			reader = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			// readLine strips line terminators and lines are joined with nothing between them, so
			// the CSS ends up on one line.
			while((line = reader.readLine()) != null){
				sb.append(line);
			}
			
			is.close();
			html = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return html;
	}
	
	@SuppressLint({"DefaultLocale","NewApi"})
	final String buildSections(){
		Resources resources = this.context.getResources();
		StringBuilder cnt = new StringBuilder();
		if(sections.size() > 0){
			StringBuilder sb;
			String ct;
			Bitmap bmp;
			ByteArrayOutputStream baos;
			String item;
			StringBuilder dc;
			int tcs;
			// columns is how many values an item must carry; KV, for example, needs exactly 2.
			// TEXT and UNKNOWN have no entry, so style is null for them, and the TEXT branch never
			// reads it.
			Map<ReportItemType, ItemStyle> styles = new HashMap<>();
			styles.put(ReportItemType.IMAGE, new ItemStyle("type_img", 0));
			styles.put(ReportItemType.ITEM, new ItemStyle("type_item", 1));
			styles.put(ReportItemType.FC, new ItemStyle("type_fc", 2));
			styles.put(ReportItemType.KV, new ItemStyle("type_kv", 2));
			styles.put(ReportItemType.DS, new ItemStyle("type_ds", 3));
			ItemStyle style;
			List its;
			String[] vs;
			int i1,i2,len1;
			for(Object s : sections){
				ReportSection rs = (ReportSection)s;
				sb = new StringBuilder();
				if(rs.title != null){
					sb.append(String.format("<div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>%s</td></tr></tbody></table></div>", FileUtils.escapeHtml(rs.title)));
				}				
				if(rs.items != null && rs.items.size() > 0){
					// ct is the current table class and persists across the section's items; it
					// switches to cTable while a row opened by layout "0" is active.
					ct = rs.sectionType.equals(SectionType.SHORTTEST) ? "stTable" : "uTable";
					StringBuilder ctp = new StringBuilder();
					String cellPrefix = "";
					String ctp2 = "";
					its = rs.items;
					for(Object i : its){
						ReportItem ri = (ReportItem)i;
						// Items with a null value are skipped entirely, and UNKNOWN matches no
						// case.
						if(ri.value != null){
							style = styles.get(ri.type);
							switch(ri.type){
								case TEXT:
									ctp.append(String.format("<p>%s</p>", FileUtils.escapeHtml((String)ri.value)));
									break;
								case IMAGE:
									bmp = BitmapFactory.decodeFile(((File)ri.value).getAbsolutePath());
									// decodeFile returns null for a missing or undecodable file,
									// so that item is dropped without output.
									if(bmp == null){
										break;
									}
									baos = new ByteArrayOutputStream();
									bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
									// NO_WRAP keeps the base64 text free of line breaks inside the
									// src attribute.
									ctp.append(String.format("<div class=\"%s\"><img src=\"data:image/%s;base64,%s\"></div>", 
											style.cssClass, "png", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)));
									break;
								case DS:
								case FC:
								case KV:
								case ITEM:
									vs = (String[])ri.value;
									// i1 controls the label cell. It is 1 outside rows, so a label
									// cell is always emitted, and 2 for the row opener. Later
									// cells in a row take the label's length, so an empty label
									// omits the cell_no column.
									i1 = 1;
									if(vs != null && vs.length > 0){
										item = (String)ri.label;
										// layout "0" opens a row table whose cells hold the following items until layout "1" closes it
										if(((String)ri.layout).equals("0")){
											i1 = 2;
											ct = "cTable";
											ctp2 = "</td>";
											ctp.append("<table class=\"rTable\"><tbody><tr>");
										}
										if(ct.equals("cTable")){
											// Inside a row, each item sits in its own td whose
											// attrs text is inserted unescaped.
											cellPrefix = String.format("<td %s>", ri.attrs);
											if(i1 == 1){
												i1 = item.length();
											}
										}
										dc = new StringBuilder();
										if(i1 > 0){
											dc.append(String.format("<td class=\"cell_no\">%s</td>", FileUtils.escapeHtml(item)));
										}
										tcs = style.columns;
										for(i2 = 0, len1 = vs.length; i2 < len1; i2++){
											dc.append(String.format("<td>%s</td>", FileUtils.escapeHtml(vs[i2])));
										}
										// The label cell is not counted against the column count.
										// A DS item with values {"a","b"} fails the check against
										// 3 and becomes one colspan="3" cell holding the
										// format-error text.
										ctp.append(String.format("%s<table class=\"%s %s\"><tbody><tr>%s</tr></tbody></table>%s", 
												cellPrefix, ct, style.cssClass, vs.length == tcs ? dc.toString() : String.format("<td colspan=\"%d\">%s</td>", tcs, resources.getString(R.string.txt_format_error)), ctp2));
										
										// Closing the row clears cellPrefix and ctp2 and sets ct
										// to uTable, so the following items render as standalone
										// tables.
										if(((String)ri.layout).equals("1")){
											cellPrefix = "";
											ctp.append("</tr></tbody></table>");
											ctp2 = "";
											ct = "uTable";
										}
									}
									else{
										// An empty value array still yields an empty placeholder
										// row.
										ctp.append("<table class=\"uTable\"><tbody><tr><td></td></tr></tbody></table>");
									}
									break;
							}
						}
					}
					
					// sContent is added only when an item produced markup; a section with just a
					// title still outputs its header.
					if(ctp.length() > 0){
						sb.append(String.format("<div class=\"sContent\">%s</div>", ctp.toString()));
					}
				}
				
				// A section with neither title nor rendered items adds nothing.
				if(sb.length() > 0){
					cnt.append(sb.toString());
				}
			}	
		}
		else{
			cnt.append("<div>NO DATA</div>");
		}
		
		return cnt.toString();
	}
}
