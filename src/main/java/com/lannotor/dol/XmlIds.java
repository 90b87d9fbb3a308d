/*
 * Integer identifiers for XML resources, referenced by constant name.
 */
package com.lannotor.dol;

/**
 * XML资源编号
 */
public final class XmlIds
{
    
    public static final int config = 2130903040;
    public static final int filepaths = 2130903041;
    public static final int langtable = 2130903042;
}
