/*
 * Animation-end listener that finishes hiding owner.A. If owner.Q is set and owner.D exists, it
 * zeroes the Y translation of D and A. It then sets A to GONE, ends its transitioning, calls
 * m.access$400 and requests insets on owner.z.
 */
package android.support.v7.internal.a;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

final class n extends ViewPropertyAnimatorListenerAdapter {
    final m owner;

    n(m owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(View view) {
        if (this.owner.Q && this.owner.D != null) {
            ViewCompat.setTranslationY(this.owner.D, 0.0f);
            ViewCompat.setTranslationY(this.owner.A, 0.0f);
        }
        this.owner.A.setVisibility(View.GONE);
        this.owner.A.setTransitioning(false);
        m.access$400(this.owner);
        // Runs the callback that q.c() parked in l, passing k, then clears both so it fires only
        // once.
        if (this.owner.l != null) {
            this.owner.l.a(this.owner.k);
            this.owner.k = null;
            this.owner.l = null;
        }
        if (this.owner.z != null) {
            ViewCompat.requestApplyInsets(this.owner.z);
        }
    }
}
