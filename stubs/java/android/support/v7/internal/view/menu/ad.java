// Stand-in for the support library's obfuscated sub-menu: only the member that android.support.v7.internal.a.q calls.
package android.support.v7.internal.view.menu;

public interface ad {
    boolean hasVisibleItems();
}
