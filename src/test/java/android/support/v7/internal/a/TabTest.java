/*
 * Checks r against an m built on the test application. Its chained setters keep what they are
 * given, f() makes bar.selectedTab point to the tab, and a tab with a position reports that
 * position to bar.E each time one of its shown parts changes.
 */
package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.f;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabTest {
    private final m bar = new m(RuntimeEnvironment.getApplication());

    @Test
    public void tabKeepsItsPartsAndAsksTheBarToSelectIt() {
        r tab = new r(bar);
        Drawable icon = new ColorDrawable();
        View custom = new TextView(bar.i);
        // Each setter returns the tab, which is what lets these calls chain.
        tab.a("Faults").b("Fault codes").a(icon).a(custom).a((Object) "tag");
        assertEquals("Faults", tab.c());
        assertEquals("Fault codes", tab.g());
        assertSame(icon, tab.b());
        assertSame(custom, tab.d());
        assertEquals("tag", tab.e());
        tab.f();
        assertSame(tab, bar.selectedTab);
    }

    @Test
    public void tabWithAPositionTellsTheContainerToUpdateThatPosition() {
        List<Integer> updated = new ArrayList<>();
        bar.E = updated::add;
        r tab = new r(bar);
        tab.a("Unplaced");
        // While c keeps its initial value, no update is reported.
        assertTrue(updated.isEmpty());

        tab.c = 2;
        // Setting the tag or the f listener reports nothing, even when the tab has a position.
        tab.a((Object) "tag").a((f) null);
        assertTrue(updated.isEmpty());
        tab.a("Live data").b("Readings").a(new ColorDrawable()).a(new View(bar.i));
        tab.a(android.R.drawable.ic_menu_add);
        tab.b(android.R.string.ok).d(android.R.string.cancel).c(android.R.layout.simple_list_item_1);
        // Eight calls reach bar.E, each with position 2: four setters taking objects and four
        // taking resource ids.
        assertEquals(List.of(2, 2, 2, 2, 2, 2, 2, 2), updated);
        assertNotNull(tab.b());
        assertEquals(bar.i.getText(android.R.string.ok), tab.c());
        assertEquals(bar.i.getText(android.R.string.cancel), tab.g());
        // simple_list_item_1 has a TextView as its root, so the custom view inflated by c(int) is
        // a TextView.
        assertTrue(tab.d() instanceof TextView);
    }
}
