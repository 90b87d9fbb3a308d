package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.view.menu.ad;
import android.support.v7.internal.view.menu.v;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

public final class q extends android.support.v7.b.a_2 implements android.support.v7.internal.view.menu.j {
    private android.support.v7.b.b f;
    private WeakReference g;
    private final android.support.v7.internal.view.menu.i e;
    final m a;
    private final Context d;

    public q(m owner, Context context, android.support.v7.b.b callback) {
        this.a = owner;
        this.d = context;
        this.f = callback;
        android.support.v7.internal.view.menu.i menu = new android.support.v7.internal.view.menu.i(context);
        menu.i = 1;
        this.e = menu;
        this.e.a(this);
    }

    /**
     * Returns false only when the callback is gone. With a callback, a submenu with no visible
     * items still counts as handled but nothing is shown.
     */
    private boolean a(ad subMenu) {
        boolean handled = true;
        if (this.f == null) {
            handled = false;
        } else if (subMenu.hasVisibleItems()) {
            new v(this.a.r(), subMenu).c();
        }
        return handled;
    }

    private static void j() {}

    private static void k() {}

    @Override
    public final MenuInflater a() {
        return new android.support.v7.internal.view.f(this.d);
    }

    @Override
    public final void a(android.support.v7.internal.view.menu.i menu) {
        // Does nothing once c() has nulled f, so menu changes after finishing are ignored.
        if (this.f != null) {
            d();
            this.a.C.a();
        }
    }

    @Override
    public final boolean a(android.support.v7.internal.view.menu.i menu, MenuItem menuItem) {
        return this.f != null && this.f.a(this, menuItem);
    }

    @Override
    public final void a(CharSequence charSequence) {
        this.a.C.setSubtitle(charSequence);
    }

    @Override
    public final void b(CharSequence charSequence) {
        this.a.C.setTitle(charSequence);
    }

    @Override
    public final void a(boolean z) {
        super.a(z);
        this.a.C.setTitleOptional(z);
    }

    @Override
    public final Menu b() {
        return this.e;
    }

    @Override
    public final void c() {
        // Only the mode currently held in j may finish. A second call finds j null and returns.
        if (this.a.j == this) {
            // When access$100 is false, calling f is deferred by parking this and f in k and l.
            // Otherwise f is called now.
            if (!m.access$100(this.a.R_2, this.a.S)) {
                this.a.k = this;
                this.a.l = this.f;
            } else {
                this.f.a(this);
            }
            // f is cleared before the bar is torn down, so both menu callbacks ignore any further
            // events.
            this.f = null;
            this.a.j(false);
            this.a.C.i();
            this.a.B.a().sendAccessibilityEvent(32);
            this.a.z.setHideOnContentScrollEnabled(this.a.m);
            this.a.j = null;
        }
    }

    @Override
    public final void a(View view) {
        this.a.C.setCustomView(view);
        // Only a weak reference is kept, so i() may return null once the view is collected.
        this.g = new WeakReference(view);
    }

    @Override
    public final void a(int i) {
        b(this.a.i.getResources().getString(i));
    }

    @Override
    public final void b(int i) {
        a(this.a.i.getResources().getString(i));
    }

    @Override
    public final void d() {
        if (this.a.j == this) {
            this.e.d();
            // e.d() and e.e() bracket the callback, and finally keeps them paired even if it
            // throws.
            try {
                this.f.b(this, this.e);
            } finally {
                this.e.e();
            }
        }
    }

    /**
     * Unlike d(), this skips the j check and needs f to be non-null.
     */
    public final boolean e() {
        this.e.d();
        try {
            return this.f.a(this, this.e);
        } finally {
            this.e.e();
        }
    }

    @Override
    public final CharSequence f() {
        return this.a.C.getTitle();
    }

    @Override
    public final CharSequence g() {
        return this.a.C.getSubtitle();
    }

    @Override
    public final boolean h() {
        return this.a.C.g;
    }

    @Override
    public final View i() {
        return this.g != null ? (View) this.g.get() : null;
    }
}
