// Stand-in for the support library's obfuscated action-bar tab: only the members that android.support.v7.internal.a.r overrides.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class e {
    public abstract int a();

    public abstract Drawable b();

    public abstract CharSequence c();

    public abstract View d();

    public abstract Object e();

    public abstract CharSequence g();

    public abstract e a(Drawable icon);

    public abstract e a(Object tag);

    public abstract e a(CharSequence text);

    public abstract e b(CharSequence description);

    public abstract e a(int iconId);

    public abstract e b(int textId);

    public abstract e c(int layoutId);

    public abstract e d(int descriptionId);

    public abstract e a(f listener);

    public abstract e a(View customView);

    public abstract void f();
}
