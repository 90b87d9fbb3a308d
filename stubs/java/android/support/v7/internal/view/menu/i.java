// Stand-in for the support library's obfuscated menu builder: an empty Menu holding its callback and whether item-change dispatch is held.
package android.support.v7.internal.view.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public class i implements Menu {
    /** The show-as-action value for items added to this menu. */
    public int i;
    private final Context context;
    private j callback;
    private boolean held;

    public i(Context context) {
        this.context = context;
    }

    public void a(j callback) {
        this.callback = callback;
    }

    /** Holds back item-change dispatch. */
    public void d() {
        this.held = true;
    }

    /** Lets item-change dispatch through again. */
    public void e() {
        // Only clears the flag in this stub; the support library's menu builder also sends on any
        // item change held back meanwhile.
        this.held = false;
    }

    public boolean isDispatchHeld() {
        return this.held;
    }

    /**
     * Throws in this stub, unlike the support library's menu builder, which makes, keeps and
     * returns a new item; the other add, addSubMenu and addIntentOptions forms below throw the
     * same way.
     */
    @Override public MenuItem add(CharSequence title) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public MenuItem add(int titleRes) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public SubMenu addSubMenu(CharSequence title) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public SubMenu addSubMenu(int titleRes) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) { throw new UnsupportedOperationException("this stand-in holds no items"); }
    @Override public void removeItem(int id) {}
    @Override public void removeGroup(int groupId) {}
    @Override public void clear() {}
    @Override public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {}
    @Override public void setGroupVisible(int group, boolean visible) {}
    @Override public void setGroupEnabled(int group, boolean enabled) {}
    @Override public boolean hasVisibleItems() { return false; }
    @Override public MenuItem findItem(int id) { return null; }
    @Override public int size() { return 0; }
    @Override public MenuItem getItem(int index) { throw new IndexOutOfBoundsException("empty menu"); }
    @Override public void close() {}
    @Override public boolean performShortcut(int keyCode, KeyEvent event, int flags) { return false; }
    @Override public boolean isShortcutKey(int keyCode, KeyEvent event) { return false; }
    @Override public boolean performIdentifierAction(int id, int flags) { return false; }
    @Override public void setQwertyMode(boolean isQwerty) {}
}
