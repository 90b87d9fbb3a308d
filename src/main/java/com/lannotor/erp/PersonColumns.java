package com.lannotor.erp;

/**
 * 建立個人資料表格
 * <p/>
 * Create table of person.
 */
public interface PersonColumns {
    /**
     * 身分證明文件號碼
     * <p/>
     * Identity of person.
     */
    String IDENTITY = "identity";
    /**
     * 頭像圖片二進位資料
     * <p/>
     * Binary data of headshot.
     */
    String HEADSHOT = "headshot";
    /**
     * 頭像圖片名稱
     * <p/>
     * File name of headshot.
     */
    String HEADSHOT_NAME = "headshot_name";
    /**
     * 個人姓名，包含姓與名
     * <p/>
     * Name of person.
     */
    String NAME = "name";
    /**
     * 性別
     * <p/>
     * Sex of person.
     */
    String SEX = "sex";
    /**
     * 出生日期
     * <p/>
     * Date of birth.
     */
    String BIRTHDAY = "birthday";
    /**
     * 行動電話號碼
     * <p/>
     * Mobile phone number.
     */
    String MOBILE_PHONE = "mobilephone";
    /**
     * 家用電話號碼
     * <p/>
     * Residential phone number.
     */
    String TELEPHONE = "telephone";
    /**
     * 國家或地區
     * <p/>
     * Country or region.
     */
    String COUNTRY = "country";
    /**
     * 家用地址
     * <p/>
     * Residential address.
     */
    String ADDRESS = "address";
    /**
     * 工作
     * <p/>
     * Job.
     */
    String JOB = "job";
}
