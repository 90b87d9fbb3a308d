/*
 * Binds one callback and its own menu to an owner m. Title, subtitle, title-optional and custom
 * view are pushed into owner.C, and the getters read them back from C. Menu events reach the
 * callback only while it is non-null. c() ends the binding while owner.j still points here, and
 * d() and e() run callback methods between menu.d() and menu.e().
 */
package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.view.menu.ad;
import android.support.v7.internal.view.menu.v;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public final class q extends android.support.v7.b.a implements android.support.v7.internal.view.menu.j {
    private android.support.v7.b.b callback;
    private WeakReference<View> customView;
    private final android.support.v7.internal.view.menu.i menu;
    final m owner;
    private final Context context;

    public q(m owner, Context context, android.support.v7.b.b callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
        android.support.v7.internal.view.menu.i menu = new android.support.v7.internal.view.menu.i(context);
        // The menu gets i set to SHOW_AS_ACTION_IF_ROOM before this is handed to it through
        // a(this); this implements menu.j, whose two a(...) methods below check callback first.
        menu.i = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.menu = menu;
        this.menu.a(this);
    }

    /**
     * Returns false without a callback. With one it returns true even when the submenu has no
     * visible items, and it only builds a v from owner.r() and the submenu, then calls c(), when
     * items are visible.
     */
    private boolean onSubMenuSelected(ad subMenu) {
        boolean handled = true;
        if (this.callback == null) {
            handled = false;
        } else if (subMenu.hasVisibleItems()) {
            new v(this.owner.r(), subMenu).c();
        }
        return handled;
    }

    private static void j() {}

    private static void k() {}

    @Override
    public final MenuInflater a() {
        return new android.support.v7.internal.view.f(this.context);
    }

    @Override
    public final void a(android.support.v7.internal.view.menu.i menu) {
        // Does nothing once c() has nulled callback, so menu changes after finishing are ignored.
        if (this.callback != null) {
            d();
            this.owner.C.a();
        }
    }

    @Override
    public final boolean a(android.support.v7.internal.view.menu.i menu, MenuItem menuItem) {
        // False when callback is null, else the callback's own answer for the item.
        return this.callback != null && this.callback.a(this, menuItem);
    }

    @Override
    public final void a(CharSequence charSequence) {
        this.owner.C.setSubtitle(charSequence);
    }

    @Override
    public final void b(CharSequence charSequence) {
        this.owner.C.setTitle(charSequence);
    }

    @Override
    public final void a(boolean titleOptional) {
        super.a(titleOptional);
        this.owner.C.setTitleOptional(titleOptional);
    }

    @Override
    public final Menu b() {
        return this.menu;
    }

    @Override
    public final void c() {
        // Acts only while owner.j is this; since owner.j is nulled at the end, a second call does
        // nothing.
        if (this.owner.j == this) {
            // When access$100 is false, calling callback is deferred by parking this and callback
            // in k and l. Otherwise callback is called now.
            if (!m.access$100(this.owner.R, this.owner.S)) {
                this.owner.k = this;
                this.owner.l = this.callback;
            } else {
                this.callback.a(this);
            }
            // callback is cleared before the bar is torn down, so both menu callbacks ignore any
            // further events.
            this.callback = null;
            this.owner.j(false);
            this.owner.C.i();
            this.owner.B.a().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            this.owner.z.setHideOnContentScrollEnabled(this.owner.m);
            // Clearing owner.j last makes later c() and d() calls on this instance no-ops.
            this.owner.j = null;
        }
    }

    @Override
    public final void a(View view) {
        this.owner.C.setCustomView(view);
        // Only a weak reference is kept, so i() returns null if no view was set or the view has
        // been collected.
        this.customView = new WeakReference<>(view);
    }

    @Override
    public final void a(int i) {
        // a(int) loads a string resource from owner.i and sets it as the title through
        // b(CharSequence); b(int) below likewise sets the subtitle through a(CharSequence).
        b(this.owner.i.getResources().getString(i));
    }

    @Override
    public final void b(int i) {
        a(this.owner.i.getResources().getString(i));
    }

    @Override
    public final void d() {
        // Skipped unless owner.j is this, so no callback runs after c() has finished.
        if (this.owner.j == this) {
            this.menu.d();
            // menu.d() and menu.e() bracket the callback, and finally keeps them paired even if it
            // throws.
            try {
                this.callback.b(this, this.menu);
            } finally {
                this.menu.e();
            }
        }
    }

    /**
     * Unlike d(), this skips the j check and needs callback to be non-null.
     */
    public final boolean e() {
        this.menu.d();
        try {
            // Returns the callback's a(this, menu) answer; with callback null this throws
            // NullPointerException, and the finally still calls menu.e().
            return this.callback.a(this, this.menu);
        } finally {
            this.menu.e();
        }
    }

    @Override
    public final CharSequence f() {
        return this.owner.C.getTitle();
    }

    @Override
    public final CharSequence g() {
        return this.owner.C.getSubtitle();
    }

    @Override
    public final boolean h() {
        return this.owner.C.g;
    }

    @Override
    public final View i() {
        return this.customView != null ? this.customView.get() : null;
    }
}
