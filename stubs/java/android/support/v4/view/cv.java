// Stand-in for the support library's obfuscated view-compat helper: only the members that android.support.v7.internal.a calls.
package android.support.v4.view;

import android.view.View;

public final class cv {
    private cv() {}

    /** Moves the view vertically by the given offset. */
    public static void a(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    /** Asks for the window insets to be applied to the view again. */
    public static void q(View view) {
        view.requestApplyInsets();
    }
}
