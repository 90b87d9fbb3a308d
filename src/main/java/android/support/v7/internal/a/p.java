/*
 * Animation-update listener that invalidates the parent of owner.A on every frame; that parent is
 * cast to View.
 */
package android.support.v7.internal.a;

import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.view.View;

final class p implements ViewPropertyAnimatorUpdateListener {
    final m owner;

    p(m owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(View view) {
        ((View) this.owner.A.getParent()).invalidate();
    }
}
