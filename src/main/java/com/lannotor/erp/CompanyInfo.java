package com.lannotor.erp;

/**
 * 公司資料類別
 * <p/>
 * Class of company information.
 */
public final class CompanyInfo {
    public String name = "";
    public String address = "";
    public String telephone = "";
    public String fax = "";
    public String website = "";
    public String email = "";
}
