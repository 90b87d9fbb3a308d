// Stand-in for the support library's obfuscated view-animation listener adapter: only the end callback that android.support.v7.internal.a overrides.
package android.support.v4.view;

import android.view.View;

public class gm {
    /** Called when the animation of the view has ended; does nothing unless overridden. */
    public void b(View view) {}
}
