package android.support.v7.internal.a;

import android.graphics.drawable.Drawable;
import android.support.v7.internal.widget.at;
import android.view.LayoutInflater;
import android.view.View;

public final class r extends android.support.v7.app.e {
    android.support.v7.app.f b;
    private Drawable icon;
    private View customView;
    private CharSequence contentDescription;
    int c = -1;
    private Object tag;
    final m owner;
    private CharSequence text;

    public r(m owner) {
        this.owner = owner;
    }

    @Override
    public final Drawable b() {
        return this.icon;
    }

    @Override
    public final CharSequence c() {
        return this.text;
    }

    @Override
    public final View d() {
        return this.customView;
    }

    @Override
    public final Object e() {
        return this.tag;
    }

    @Override
    public final CharSequence g() {
        return this.contentDescription;
    }

    @Override
    public final int a() {
        return this.c;
    }

    private void setPosition(int position) {
        this.c = position;
    }

    @Override
    public final android.support.v7.app.e a(Drawable drawable) {
        this.icon = drawable;
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e a(Object obj) {
        this.tag = obj;
        return this;
    }

    @Override
    public final android.support.v7.app.e a(CharSequence charSequence) {
        this.text = charSequence;
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e b(CharSequence charSequence) {
        this.contentDescription = charSequence;
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e a(int i) {
        if (this.owner.n == null) {
            this.owner.n = at.a(this.owner.i);
        }
        this.icon = this.owner.n.a(i, false);
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e b(int i) {
        this.text = this.owner.i.getResources().getText(i);
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e c(int i) {
        this.customView = LayoutInflater.from(this.owner.r()).inflate(i, null);
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final android.support.v7.app.e d(int i) {
        this.contentDescription = this.owner.i.getResources().getText(i);
        if (this.c >= 0) {
            this.owner.E.b(this.c);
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
        this.customView = view;
        if (this.c >= 0) {
            this.owner.E.b(this.c);
        }
        return this;
    }

    @Override
    public final void f() {
        this.owner.c(this);
    }

    private android.support.v7.app.f getCallback() {
        return this.b;
    }
}
