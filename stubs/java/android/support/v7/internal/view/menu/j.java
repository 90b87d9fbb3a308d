// Stand-in for the support library's obfuscated menu callback: only the members that android.support.v7.internal.a.q implements.
package android.support.v7.internal.view.menu;

import android.view.MenuItem;

public interface j {
    /** The menu's mode has changed. */
    void a(i menu);

    /** An item of the menu was selected. */
    boolean a(i menu, MenuItem item);
}
