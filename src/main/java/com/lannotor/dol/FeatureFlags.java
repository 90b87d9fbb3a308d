/*
 * Holds a compile-time DEBUG constant, set to true.
 */
package com.lannotor.dol;

public final class FeatureFlags {
    public static final boolean DEBUG = true;
}
