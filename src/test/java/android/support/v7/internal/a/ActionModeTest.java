/*
 * Drives q over an m built on the test application, using a recording b callback. The tests check
 * which callback methods are called and in what order, whether the menu held its dispatch at those
 * moments, and which fields of m are set or cleared. Each test gets its own m and callback, so
 * fields changed in one test do not reach another.
 */
package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.b.a;
import android.support.v7.b.b;
import android.support.v7.internal.view.menu.i;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ActionModeTest {
    /** Records each call; "created"/"prepared" also note whether the menu held its dispatch then. */
    static class Callback implements b {
        final List<String> calls = new ArrayList<>();
        RuntimeException failure;

        @Override public boolean a(a mode, MenuItem item) { calls.add("item " + item.getItemId()); return true; }
        @Override public void a(a mode) { calls.add("destroyed"); }
        @Override public boolean a(a mode, Menu menu) { calls.add("created held=" + ((i) menu).isDispatchHeld()); return true; }
        @Override public boolean b(a mode, Menu menu) {
            calls.add("prepared held=" + ((i) menu).isDispatchHeld());
            // The call is recorded before the throw, so a failing prepare still leaves its
            // "prepared" entry.
            if (failure != null) throw failure;
            return true;
        }
    }

    private final m bar = new m(RuntimeEnvironment.getApplication());
    private final Callback callback = new Callback();
    private final FrameLayout toolbar = new FrameLayout(bar.i);

    private q start() {
        // bar.B is given a supplier of the test's own FrameLayout, and the mode is stored in
        // bar.j. The tests below expect c() and d() to leave the callback untouched while bar.j
        // holds some other value.
        bar.B = () -> toolbar;
        q mode = new q(bar, bar.i, callback);
        bar.j = mode;
        return mode;
    }

    @Test
    public void actionModeIsMadeShownAndFinished() {
        q mode = start();
        assertTrue(mode.e());
        mode.b("Selected");
        mode.c();
        // The "created" entry appears only because e() was called; the title set by b("Selected")
        // adds nothing to the calls.
        assertEquals(List.of("created held=true", "destroyed"), callback.calls);
        assertFalse(((i) mode.b()).isDispatchHeld());
        assertNull(bar.j);
    }

    @Test
    public void menuIsPreparedWhileDispatchIsHeldAndReleasedEvenWhenTheCallbackThrows() {
        q mode = start();
        i menu = (i) mode.b();
        mode.a(menu);
        assertEquals(List.of("prepared held=true"), callback.calls);
        assertFalse(menu.isDispatchHeld());

        callback.failure = new IllegalStateException("boom");
        try {
            // This prepare records its entry and then throws. The check in catch shows the
            // dispatch is released on that path too, and the list now holds two entries.
            mode.d();
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(menu.isDispatchHeld());
        }

        bar.j = null;
        // With bar.j cleared, this d() reaches no callback, so the count stays at 2.
        mode.d();
        assertEquals(2, callback.calls.size());
    }

    @Test
    public void menuItemReachesTheCallbackUntilTheModeFinishes() {
        q mode = start();
        i menu = (i) mode.b();
        // The true returned here matches the callback's true. After c(), the same call returns
        // false and records no "item 8"; the following a(menu) records nothing either, and with no
        // e() there is no "created".
        assertTrue(mode.a(menu, new RoboMenuItem(7)));
        mode.c();
        assertFalse(mode.a(menu, new RoboMenuItem(8)));
        mode.a(menu);
        assertEquals(List.of("item 7", "destroyed"), callback.calls);
    }

    @Test
    public void titlesAndCustomViewGoToTheContextView() {
        q mode = start();
        mode.b("Title");
        mode.a("Sub");
        assertEquals("Title", bar.C.getTitle());
        assertEquals("Sub", mode.g());
        // The int overloads pair the other way round from the text ones: a(int) sets the title
        // that f() reads, and b(int) sets the subtitle on bar.C.
        mode.a(android.R.string.ok);
        mode.b(android.R.string.cancel);
        assertEquals(bar.i.getString(android.R.string.ok), mode.f());
        assertEquals(bar.i.getString(android.R.string.cancel), bar.C.getSubtitle());
        mode.a(true);
        assertTrue(mode.h());
        View custom = new TextView(bar.i);
        mode.a(custom);
        assertSame(bar.C, custom.getParent());
        assertSame(custom, mode.i());
    }

    @Test
    public void finishEndsOnlyTheCurrentModeOnce() {
        q mode = start();
        bar.j = null;
        mode.c();
        assertTrue(callback.calls.isEmpty());

        bar.j = mode;
        // With bar.m set, the expected outcome of c() includes bar.z.hideOnContentScroll being
        // true.
        bar.m = true;
        mode.a(new TextView(bar.i));
        mode.c();
        assertEquals(List.of("destroyed"), callback.calls);
        assertNull(bar.j);
        assertNull(bar.k);
        assertEquals(0, bar.C.getChildCount());
        assertEquals(View.GONE, bar.C.getVisibility());
        assertTrue(bar.z.hideOnContentScroll);

        // A second c(), after bar.j was cleared, leaves the single "destroyed" entry.
        mode.c();
        assertEquals(1, callback.calls.size());
    }

    @Test
    public void finishWhileTheBarIsHiddenParksTheModeForTheHideListenerWhichAnswersOnce() {
        bar.S = true;
        q mode = start();
        // With bar.S set, c() records nothing; it parks the mode in bar.k and the callback in
        // bar.l for the n listener.
        mode.c();
        assertTrue(callback.calls.isEmpty());
        assertSame(mode, bar.k);
        assertSame(callback, bar.l);

        bar.Q = true;
        bar.D = new View(bar.i);
        bar.D.setTranslationY(40f);
        bar.A.setTranslationY(40f);
        bar.A.setTransitioning(true);
        n hidden = new n(bar);
        // The listener runs twice, but only one "destroyed" is expected: the first run clears
        // bar.k and bar.l, and the second adds nothing.
        hidden.onAnimationEnd(bar.A);
        hidden.onAnimationEnd(bar.A);
        assertEquals(List.of("destroyed"), callback.calls);
        assertNull(bar.k);
        assertNull(bar.l);
        assertEquals(View.GONE, bar.A.getVisibility());
        assertEquals(FrameLayout.FOCUS_AFTER_DESCENDANTS, bar.A.getDescendantFocusability());
        assertEquals(0f, bar.D.getTranslationY(), 0f);
        assertEquals(0f, bar.A.getTranslationY(), 0f);
    }

    @Test
    public void showListenerLaysTheContainerOutAndUpdateListenerInvalidatesItsParent() {
        // Measuring and laying out first clears the pending layout request, so the later check
        // only sees a request made by o.
        bar.z.measure(0, 0);
        bar.z.layout(0, 0, 100, 100);
        assertFalse(bar.A.isLayoutRequested());
        new o(bar).onAnimationEnd(bar.A);
        assertTrue(bar.A.isLayoutRequested());

        // The invalidated flag is cleared first, so only p's update can set it again.
        shadowOf(bar.z).clearWasInvalidated();
        new p(bar).onAnimationUpdate(bar.A);
        assertTrue(shadowOf(bar.z).wasInvalidated());
    }
}
