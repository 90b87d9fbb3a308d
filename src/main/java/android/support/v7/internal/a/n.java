package android.support.v7.internal.a;

import android.support.v4.view.cv;
import android.support.v4.view.gm;
import android.view.View;

final class n extends gm {
    final m a;

    n(m owner) {
        this.a = owner;
    }

    /**
     * Hides A and ends its transitioning state, then passes k to l once and nulls both so that
     * call cannot repeat.
     */
    @Override
    public final void b(View view) {
        if (this.a.Q && this.a.D != null) {
            cv.a(this.a.D, 0.0f);
            cv.a(this.a.A, 0.0f);
        }
        this.a.A.setVisibility(8);
        this.a.A.setTransitioning(false);
        m.access$400(this.a);
        if (this.a.l != null) {
            this.a.l.a(this.a.k);
            this.a.k = null;
            this.a.l = null;
        }
        if (this.a.z != null) {
            cv.q(this.a.z);
        }
    }
}
