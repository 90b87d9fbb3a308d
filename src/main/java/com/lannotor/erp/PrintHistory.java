package com.lannotor.erp;

public final class PrintHistory extends Person {
    /**
     * 車牌
     * <p/>
     * The plate number of the vehicle.
     */
    public String plateNo = "";
    /**
     * 列印類型
     * <p/>
     * The type of print history.
     */
    public int type = 0;
}
