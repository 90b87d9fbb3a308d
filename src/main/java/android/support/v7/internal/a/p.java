package android.support.v7.internal.a;

import android.support.v4.view.gn;
import android.view.View;

final class p implements gn {
    final m a;

    p(m owner) {
        this.a = owner;
    }

    /**
     * A must still be attached here, or getParent() returns null.
     */
    @Override
    public final void a() {
        ((View) this.a.A.getParent()).invalidate();
    }
}
