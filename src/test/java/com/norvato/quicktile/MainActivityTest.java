/*
 * Starts MainActivity under Robolectric and checks the drawer navigation. The toolbar title
 * follows the chosen menu entry, Up at a top-level destination opens the drawer, and the floating
 * button shows a snackbar. Each test builds a fresh activity with setup(), which runs it through
 * its start lifecycle. After each action the test idles the main looper, so posted work runs
 * before the asserts.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The drawer screen as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the toolbar title as text. This throws if the toolbar has no title set.
     */
    static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void theDrawerChoosesTheDestinationShownInTheToolbar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.menu_home), title(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer menu must hold exactly three entries.
        assertEquals(3, nav.getMenu().size());
        // Fires the gallery entry as if tapped. Idling afterwards lets any posted navigation work
        // finish before the title is read.
        nav.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.menu_gallery), title(activity));
    }

    @Test
    public void upAtATopLevelDestinationOpensTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns true when Up is handled. At a top-level destination that means opening the
        // drawer, not navigating back.
        assertTrue(activity.onSupportNavigateUp());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // the drawer slides open frame by frame; Robolectric draws no frames, so the test does
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            // Each pass advances the clock by about one 60 Hz frame and steps the drawer's
            // scroller. The 40-frame cap (640 ms) makes a drawer that never opens fail the assert
            // rather than loop forever.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theFabShowsTheSnackbar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        // Searching from the decor view finds the snackbar text wherever in the window the
        // snackbar was added.
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals("Replace with your own action", ((TextView) text).getText().toString());
    }
}
