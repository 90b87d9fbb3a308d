// Stand-in for the support library's obfuscated action bar: only the fields and members that android.support.v7.internal.a.n, o, p, q and r use.
package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.app.e;
import android.support.v7.internal.widget.at;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class m {
    final Context i;
    /** The layout over the content that holds the bar. */
    final Overlay z;
    /** The bar's container. */
    final Container A;
    /** The view that shows the action mode. */
    final ContextView C;
    DecorToolbar B;
    /** The content below the bar. */
    View D;
    TabContainer E;
    /** Whether the content moves with the bar. */
    boolean Q;
    /** Hidden by the app, hidden by the system. */
    boolean R, S;
    /** Hide the bar when the content scrolls. */
    boolean m;
    /** The current action mode. */
    android.support.v7.b.a j;
    /** A finished mode and its callback, waiting for the bar's hide animation to end. */
    android.support.v7.b.a k;
    android.support.v7.b.b l;
    at n;
    e selectedTab;

    public m(Context context) {
        this.i = context;
        this.z = new Overlay(context);
        this.A = new Container(context);
        this.C = new ContextView(context);
        this.A.addView(this.C);
        this.z.addView(this.A);
    }

    /** Whether the bar may show: neither the app nor the system hides it. */
    static boolean access$100(boolean hiddenByApp, boolean hiddenBySystem) {
        return !hiddenByApp && !hiddenBySystem;
    }

    /** The show/hide animation has ended; this stand-in keeps no animation to forget. */
    static void access$400(m bar) {}

    Context r() {
        return this.i;
    }

    /** Shows the action-mode view, or hides it when the bar leaves the mode. */
    void j(boolean toMode) {
        this.C.setVisibility(toMode ? View.VISIBLE : View.GONE);
    }

    void c(e tab) {
        this.selectedTab = tab;
    }

    interface DecorToolbar {
        ViewGroup a();
    }

    interface TabContainer {
        /** The tab at this position has changed. */
        void b(int position);
    }

    static class Overlay extends FrameLayout {
        boolean hideOnContentScroll;

        Overlay(Context context) {
            super(context);
        }

        void setHideOnContentScrollEnabled(boolean enabled) {
            this.hideOnContentScroll = enabled;
        }
    }

    static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }

        /** While moving, the bar's views take no focus. */
        void setTransitioning(boolean transitioning) {
            setDescendantFocusability(transitioning ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
        }
    }

    static class ContextView extends FrameLayout {
        private CharSequence title;
        private CharSequence subtitle;
        private View custom;
        /** Whether the title may be left out. */
        boolean g;

        ContextView(Context context) {
            super(context);
        }

        void setTitle(CharSequence title) {
            this.title = title;
        }

        CharSequence getTitle() {
            return this.title;
        }

        void setSubtitle(CharSequence subtitle) {
            this.subtitle = subtitle;
        }

        CharSequence getSubtitle() {
            return this.subtitle;
        }

        void setTitleOptional(boolean optional) {
            this.g = optional;
        }

        void setCustomView(View view) {
            if (this.custom != null) {
                removeView(this.custom);
            }
            this.custom = view;
            if (view != null) {
                addView(view);
            }
        }

        /** The mode's menu has changed: lay out again. */
        void a() {
            requestLayout();
        }

        /** The mode is closed: drop its views. */
        void i() {
            removeAllViews();
            this.custom = null;
        }
    }
}
