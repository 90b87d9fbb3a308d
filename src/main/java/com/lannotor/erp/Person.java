package com.lannotor.erp;

/**
 * 個人資料類別
 * <p/>
 * Class of person.
 */
public abstract class Person extends BaseRecord {
    /**
     * 個人姓名
     * <p/>
     * Name of person.
     */
    public String name = "";
    /**
     * 電話號碼
     * <p/>
     * Telephone number.
     */
    public String telephone = "";
    /**
     * 地址
     * <p/>
     * Address.
     */
    public String address = "";
}
