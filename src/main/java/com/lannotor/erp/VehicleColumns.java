package com.lannotor.erp;

/**
 * 建立汽車資料表格
 * <p/>
 * Create table of vehicle.
 */
public abstract class VehicleColumns implements CommonColumns {
    /**
     * 資料庫表格名稱
     * <p/>
     * Table name in database.
     */
    public static final String TABLE_NAME = "vehicle";
    /**
     * 車牌
     * <p/>
     * The plate number of vehicle.
     */
    public static final String PLATE_NO = "plateno";
    /**
     * 底盤號碼
     * <p/>
     * The vehicle identification number of vehicle.
     */
    public static final String VIN = "vin";
    /**
     * 累積里程
     * <p/>
     * The cumulative mileage of vehicle.
     */
    public static final String MILEAGE = "mileage";
    /**
     * 出廠年份
     * <p/>
     * The year of vehicle made.
     */
    public static final String YEAR = "year";
    /**
     * 汽車廠牌識別碼
     * <p/>
     * The identity of vehicle make.
     */
    public static final String MADE = "made";
    /**
     * 汽車型號
     * <p/>
     * The model of vehicle.
     */
    public static final String MODEL = "model";
    /**
     * 引擎型號
     * <p/>
     * The model of engine in vehicle.
     */
    public static final String ENGINE = "engine";
    /**
     * 汽車圖像二進位資料
     * <p/>
     * The binary data of vehicle image.
     */
    public static final String SHOT = "shot";
    /**
     * 汽車圖像檔名
     * <p/>
     * The file name of vehicle image.
     */
    public static final String SHOT_NAME = "shot_name";
    /**
     * 客戶編號
     * <p/>
     * id of customer.
     */
    public static final String CUSTOMER_ID = "custid";
}
