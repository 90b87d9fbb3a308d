/*
 * Empty final class that declares no members or resource identifiers.
 */
package com.lannotor.dol;

public final class OtherResIds {
}
