/*
 * Integer constants identifying drawable resources, referenced by field name.
 */
package com.lannotor.dol;

/**
 * Drawable资源编号
 */
public final class DrawableIds
{
    public static final int icon = 2130837504;
    public static final int splash = 2130837505;
}
