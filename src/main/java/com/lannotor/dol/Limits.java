/*
 * Holds one shared int constant, LIMIT, set to 100.
 */
package com.lannotor.dol;

public final class Limits {
    public static final int LIMIT = 100;
}
