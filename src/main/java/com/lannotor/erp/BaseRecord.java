package com.lannotor.erp;

import java.util.Date;

/**
 * 資料庫紀錄物件的父類別
 * <p/>
 * Super class of db record object.
 */
public abstract class BaseRecord {
	/**
	 * 紀錄編號
	 * <p/>
	 * PK of table.
	 */
	public long recordId;
	/**
	 * 有效狀態
	 * <p/>
	 * Active state of a record.
	 */
	public int active = 1;
	/**
	 * 紀錄的插入時間
	 * <p/>
	 * The time when a record is inserted.
	 */
	public Date insertTime = new Date();
	/**
	 * 紀錄的修改時間
	 * <p/>
	 * The time when a record is modified.
	 */
	public Date updateTime = new Date();
}
