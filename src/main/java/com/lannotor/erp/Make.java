package com.lannotor.erp;

/**
 * 汽車廠牌物件類別
 * <p/>
 * Vehicle make object class.
 */
public final class Make {
    /**
     * 廠牌識別碼
     * <p/>
     * The identity of vehicle make.
     */
    public long makeId;
    /**
     * 廠牌名稱
     * <p/>
     * The name of vehicle make.
     */
    public String makeName;

    /**
     * @param makeId   廠牌識別碼
     * @param makeName 廠牌名稱
     */
    public Make(long makeId, String makeName) {
        this.makeId = makeId;
        this.makeName = makeName;
    }
}
