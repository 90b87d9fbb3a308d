package com.lannotor.erp;

/**
 * 員工類別
 * <p/>
 * Class of employee.
 */
public final class Employee extends Person {
    /**
     * 員工編號
     * <p/>
     * The number of employee.
     */
    public String no = "";
    /**
     * 員工等級
     * <p/>
     * The level number of employee.
     */
    public int level = 0;
    /**
     * 員工稱謂
     * <p/>
     * The title of employee.
     */
    public String title = "";
    /**
     * 員工所屬部門
     * <p/>
     * The department of employee.
     */
    public String department = "";
}
