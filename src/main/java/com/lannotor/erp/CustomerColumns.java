package com.lannotor.erp;

/**
 * 建立客戶資料表格
 * <p/>
 * Create table of customer.
 */
public abstract class CustomerColumns implements CommonColumns, PersonColumns {
    /**
     * 資料庫表格名稱
     * <p/>
     * Table name in database.
     */
    public static final String TABLE_NAME = "customer";
    /**
     * 客戶等級
     * <p/>
     * Customer level.
     */
    public static final String LEVEL = "level";
    /**
     * 區域代號
     * <p/>
     * Area code.
     */
    public static final String AREA_CODE = "areacode";
}
