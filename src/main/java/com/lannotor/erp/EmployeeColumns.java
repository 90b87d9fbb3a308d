package com.lannotor.erp;

/**
 * 建立員工資料表格
 * <p/>
 * Create table of employee.
 */
public abstract class EmployeeColumns implements CommonColumns, PersonColumns {
    /**
     * 資料庫表格名稱
     * <p/>
     * Table name in database.
     */
    public static final String TABLE_NAME = "employee";
    /**
     * 員工編號
     * <p/>
     * Number of employee.
     */
    public static final String NO = "no";
    /**
     * 員工等級
     * <p/>
     * Level of employee.
     */
    public static final String LEVEL = "level";
    /**
     * 員工稱謂
     * <p/>
     * Title of employee.
     */
    public static final String TITLE = "title";
    /**
     * 員工所屬部門
     * <p/>
     * Department of employee.
     */
    public static final String DEPARTMENT = "department";
}
