// Stand-in for the support library's obfuscated action-mode callback: only the members that android.support.v7.internal.a calls.
package android.support.v7.b;

import android.view.Menu;
import android.view.MenuItem;

public interface b {
    /** A menu item of the mode was clicked. */
    boolean a(a mode, MenuItem item);

    /** The mode has finished. */
    void a(a mode);

    /** The mode is being made; fill its menu. */
    boolean a(a mode, Menu menu);

    /** The mode's menu is to be prepared again. */
    boolean b(a mode, Menu menu);
}
