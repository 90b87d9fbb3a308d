// Stand-in for the support library's obfuscated menu popup helper: only the members that android.support.v7.internal.a.q calls.
package android.support.v7.internal.view.menu;

import android.content.Context;

public class v {
    public v(Context context, ad subMenu) {}

    /** Shows nothing: its only caller, q's private a(ad), is never called. */
    public void c() {}
}
