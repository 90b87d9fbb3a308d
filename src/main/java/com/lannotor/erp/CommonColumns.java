package com.lannotor.erp;

import android.provider.BaseColumns;

/**
 * 建立資料庫表格共通的欄位
 */
public interface CommonColumns extends BaseColumns {
    /**
     * 有效狀態
     * <p/>
     * Active state of a record.
     */
    String ACTIVE = "active";
    /**
     * 紀錄的插入時間
     * <p/>
     * The time when a record is inserted.
     */
    String INSERT_TIME = "insert_time";
    /**
     * 紀錄的修改時間
     * <p/>
     * The time when a record is modified.
     */
    String UPDATE_TIME = "update_time";
}
