package android.support.v7.internal.a;

import android.graphics.drawable.Drawable;
import android.support.v7.internal.widget.at;
import android.view.LayoutInflater;
import android.view.View;

public final class r extends android.support.v7.app.e {
    android.support.v7.app.f b;
    private Drawable f;
    private View i;
    private CharSequence h;
    int c = -1;
    private Object e;
    final m d;
    private CharSequence g;

    public r(m owner) {
        this.d = owner;
    }

    @Override
    public final Drawable b() {
        return this.f;
    }

    @Override
    public final CharSequence c() {
        return this.g;
    }

    @Override
    public final View d() {
        return this.i;
    }

    @Override
    public final Object e() {
        return this.e;
    }

    @Override
    public final CharSequence g() {
        return this.h;
    }

    @Override
    public final int a() {
        return this.c;
    }

    private void e(int position) {
        this.c = position;
    }

    @Override
    public final android.support.v7.app.e a(Drawable drawable) {
        this.f = drawable;
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e a(Object obj) {
        this.e = obj;
        return this;
    }

    @Override
    public final android.support.v7.app.e a(CharSequence charSequence) {
        this.g = charSequence;
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e b(CharSequence charSequence) {
        this.h = charSequence;
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e a(int i) {
        if (this.d.n == null) {
            m owner = this.d;
            owner.n = at.a(owner.i);
        }
        this.f = this.d.n.a(i, false);
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e b(int i) {
        this.g = this.d.i.getResources().getText(i);
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e c(int i) {
        this.i = LayoutInflater.from(this.d.r()).inflate(i, null);
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e d(int i) {
        this.h = this.d.i.getResources().getText(i);
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e a(android.support.v7.app.f listener) {
        this.b = listener;
        return this;
    }

    @Override
    public final android.support.v7.app.e a(View view) {
        this.i = view;
        if (this.c >= 0) {
            this.d.E.b(this.c);
        }
        return this;
    }

    @Override
    public final void f() {
        this.d.c(this);
    }

    private android.support.v7.app.f h() {
        return this.b;
    }
}
