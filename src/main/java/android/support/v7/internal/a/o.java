/*
 * Animation-end listener that calls m.access$400 on its owner and then asks owner.A for a new
 * layout pass.
 */
package android.support.v7.internal.a;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

final class o extends ViewPropertyAnimatorListenerAdapter {
    final m owner;

    o(m owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(View view) {
        m.access$400(this.owner);
        this.owner.A.requestLayout();
    }
}
