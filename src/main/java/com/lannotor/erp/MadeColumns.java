package com.lannotor.erp;

import android.provider.BaseColumns;

/**
 * 建立汽車廠牌資料表格
 * <p/>
 * Create table of vehicle make.
 */
public abstract class MadeColumns implements BaseColumns {
    /**
     * 資料庫表格名稱
     * <p/>
     * Table name in database.
     */
    public static final String TABLE_NAME = "made";
    /**
     * 廠牌名稱
     * <p/>
     * Vehicle make name.
     */
    public static final String NAME = "name";
}
