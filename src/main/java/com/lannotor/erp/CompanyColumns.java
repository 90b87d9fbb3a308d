package com.lannotor.erp;

/**
 * 建立公司資料表格
 * <p/>
 * Create table of company.
 */
public abstract class CompanyColumns implements CommonColumns {
    /**
     * 資料庫表格名稱
     * <p/>
     * Table name in database.
     */
    public static final String TABLE_NAME = "company";
    /**
     * 公司名稱
     * <p/>
     * Company name.
     */
    public static final String NAME = "name";
    /**
     * 公司地址
     * <p/>
     * Company address.
     */
    public static final String ADDRESS = "address";
    /**
     * 公司電話號碼
     * <p/>
     * Company telephone number.
     */
    public static final String TELEPHONE = "telephone";
    /**
     * 傳真號碼
     * <p/>
     * Fax number.
     */
    public static final String FAX = "fax";
    /**
     * 網站網址
     * <p/>
     * Website URL.
     */
    public static final String WEBSITE = "website";
    /**
     * 電子郵件地址
     * <p/>
     * E-Mail address.
     */
    public static final String EMAIL = "e_mail";
    /**
     * 標誌圖片的二進位資料（blob）
     * <p/>
     * Binary data of logo image.
     */
    public static final String LOGO = "logo";
    /**
     * 標誌圖片的檔案名稱（logo_name）
     * <p/>
     * File name of logo image.
     */
    public static final String LOGO_NAME = "logo_name";
}
