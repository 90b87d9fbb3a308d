/*
 * Plain holder for a status code with its title and message.
 */
package com.lannotor.dol;

public final class StatusEntry {
    public String message = null;
    public String title = null;
    public int status = 0;
}
