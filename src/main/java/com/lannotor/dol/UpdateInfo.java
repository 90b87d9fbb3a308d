/*
 * Plain holder of a size, URL and label in public mutable fields.
 */
package com.lannotor.dol;

public final class UpdateInfo {
    public int size;
    public String url;
    public String label;
}
