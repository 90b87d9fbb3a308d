package android.support.v7.internal.a;

import android.support.v4.view.gm;
import android.view.View;

final class o extends gm {
    final m a;

    o(m owner) {
        this.a = owner;
    }

    /**
     * Runs the same access$400 step as n, then asks A to lay out again.
     */
    @Override
    public final void b(View view) {
        m.access$400(this.a);
        this.a.A.requestLayout();
    }
}
