// Stand-in for the support library's obfuscated drawable (tint) manager: only the members that android.support.v7.internal.a.r calls; it tints nothing.
package android.support.v7.internal.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class at {
    private final Context context;

    private at(Context context) {
        this.context = context;
    }

    public static at a(Context context) {
        return new at(context);
    }

    /** The drawable with that id; the flag only matters for tinting. */
    public Drawable a(int id, boolean failIfNotKnown) {
        return this.context.getDrawable(id);
    }
}
