package com.lannotor.erp;

/**
 * 汽車類別
 * <p/>
 * Class of vehicle.
 */
public final class Vehicle extends BaseRecord {
    /**
     * 車牌
     * <p/>
     * The plate number of vehicle.
     */
    public String plateNo = "";
    /**
     * 底盤號碼
     * <p/>
     * The vehicle identification number of vehicle.
     */
    public String vin = "";
    /**
     * 累積里程
     * <p/>
     * The cumulative mileage of vehicle.
     */
    public int mileage = 0;
    /**
     * 出廠年份
     * <p/>
     * The year of vehicle made.
     */
    public int year = 0;
    /**
     * 汽車廠牌識別碼
     * <p/>
     * The identity of vehicle make.
     */
    public int made = -1;
    /**
     * 汽車型號
     * <p/>
     * The model of vehicle.
     */
    public String model = "";
    /**
     * 引擎型號
     * <p/>
     * The model of engine in vehicle.
     */
    public String engine = "";
    /**
     * 汽車圖像二進位資料
     * <p/>
     * The binary data of vehicle image.
     */
    public byte[] shot = null;
    /**
     * 汽車圖像檔名
     * <p/>
     * The file name of vehicle image.
     */
    public String shotName = "";
    /**
     * 客戶編號
     * <p/>
     * id of customer.
     */
    public Long custId = null;
}
