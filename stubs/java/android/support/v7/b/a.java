// Stand-in for the support library's obfuscated action mode: only the members that android.support.v7.internal.a.q overrides or calls.
package android.support.v7.b;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class a {
    private boolean titleOptionalHint;

    public abstract MenuInflater a();

    public abstract void a(CharSequence subtitle);

    public abstract void b(CharSequence title);

    /** Keeps the hint that the title may be left out. */
    public void a(boolean titleOptional) {
        this.titleOptionalHint = titleOptional;
    }

    public abstract Menu b();

    public abstract void c();

    public abstract void a(View customView);

    public abstract void a(int titleId);

    public abstract void b(int subtitleId);

    public abstract void d();

    public abstract CharSequence f();

    public abstract CharSequence g();

    public abstract boolean h();

    public abstract View i();
}
