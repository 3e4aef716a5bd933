/*
 * Starts the QuickTile launcher activity under Robolectric and checks what a user sees and
 * changes. That covers the first-start dialog, the drawer and pager of tiles, and the header
 * dialogs that rename a cycle, pick its icon or link it to a device status. It also covers the
 * cycle arrows, the action list and the add button. The helpers are static so StartApp and
 * WidgetTest can reuse them. Each change is checked twice: on screen through the page views, and
 * in storage by querying cycle_table through QuickTile.dbAdapter. Clicks post work, so each step
 * drains the main looper before asserting, and settle waits for the loaders that fill the action
 * list in the background.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import app.quicktile.ui.ActivityListFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class QuickTileTest {

    /**
     * The same default preferences the launcher reads, so tests can seed and check them.
     */
    SharedPreferences prefs;

    @Before
    public void preferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs everything already posted to the main looper. The click and press helpers call it
        // so dialogs and redraws exist before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher past its first-start dialog, with the given number of tiles. */
    static QuickTile start(int tiles) {
        // Committed before the activity is built, so onCreate already sees the tile count and
        // skips the first-start dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("tile_count_pref", tiles).putBoolean("QuickTile_first_start", false).commit();
        QuickTile launcher = Robolectric.buildActivity(QuickTile.class).setup().get();
        idle();
        return launcher;
    }

    static View page(QuickTile launcher, int page) {
        // The page index is zero-based: page 0 shows tile 1.
        return launcher.pagerAdapter.pages.get(page).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static AlertDialog click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
        // Returns the most recent dialog shown anywhere, which is the one this click opened only
        // if the click opens one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Lets the loaders' background queries finish and deliver. */
    static void settle() {
        // Twenty rounds of draining plus a 25 ms sleep give background loader queries about half a
        // second to finish and post their results. The final idle delivers anything posted during
        // the last sleep.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static String cycleColumn(String column, int tile, int cycle) {
        // Reads one column of one tile and cycle straight from the database. It returns null when
        // no row matches, and try-with-resources closes the cursor.
        try (Cursor c = QuickTile.dbAdapter.db.rawQuery("SELECT " + column
                + " FROM cycle_table WHERE cycle_tile_key=? AND cycle_number=?",
                new String[] {String.valueOf(tile), String.valueOf(cycle)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void theFirstStartAsksOnceThenShowsTheFirstTile() {
        // Built without the start helper, so the first-start flag is unset and the dialog shows
        // over the first tile's page, which already reads 1/1.
        QuickTile launcher = Robolectric.buildActivity(QuickTile.class).setup().get();
        idle();
        assertTrue(launcher.firstStartDialog.isShowing());
        assertEquals("QuickTile 1", text(page(launcher, 0), R.id.tile_label));
        assertEquals("1/1", text(page(launcher, 0), R.id.cycle_count));
        // Accepting stores false. A second launcher, with the flag set back to true, is then
        // declined and must be finishing.
        press(launcher.firstStartDialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("QuickTile_first_start", true));

        prefs.edit().putBoolean("QuickTile_first_start", true).commit();
        QuickTile declined = Robolectric.buildActivity(QuickTile.class).setup().get();
        press(declined.firstStartDialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void theDrawerListsTheTilesAndShowsTheChosenPage() {
        QuickTile launcher = start(3);
        assertEquals(3, launcher.pagerAdapter.getCount());
        assertEquals(3, launcher.drawerList.getCount());
        assertEquals("QuickTile 3", launcher.drawerList.getAdapter().getItem(2));
        // Drawer items are zero-based too: item 2 is QuickTile 3 and selects pager item 2.
        shadowOf(launcher.drawerList).performItemClick(2);
        idle();
        assertEquals(2, launcher.pager.getCurrentItem());
        launcher.pager.setCurrentItem(1);
        idle();
        assertEquals("QuickTile 2", text(page(launcher, 1), R.id.tile_label));
    }

    @Test
    public void aCycleIsRenamedInTheHeaderAndTheDatabase() {
        QuickTile launcher = start(1);
        // The header edit button opens a text-input dialog. Confirming writes the name both to the
        // header and to cycle_name of tile 1, cycle 1.
        AlertDialog dialog = click(page(launcher, 0), R.id.tile_label_edit);
        ((EditText) dialog.findViewById(R.id.input_txt)).setText("Morning");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        idle();
        assertEquals("Morning", text(page(launcher, 0), R.id.tile_label));
        assertEquals("Morning", cycleColumn("cycle_name", 1, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconIsPickedWhiteOrGreyOrWrittenAsText() {
        QuickTile launcher = start(1);
        AlertDialog icons = click(page(launcher, 0), R.id.tile_icon);
        GridView grid = icons.findViewById(R.id.my_gridview1);
        // The toggle switches the grid to its grey variant before the third icon is chosen, so the
        // stored colour becomes ff888888. The grid has no child views until the shadow lays them
        // out, so getChildAt(2) needs populateItems first.
        icons.findViewById(R.id.toggleButton).performClick();
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertEquals("com.norvato.quicktile:drawable/ic_android_black_24dp", cycleColumn("cycle_icon", 1, 1));
        assertEquals("ff888888", cycleColumn("cycle_icon_color", 1, 1));

        icons = click(page(launcher, 0), R.id.tile_icon);
        icons.findViewById(R.id.txtButton).performClick();
        idle();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field only raises the missing-value toast and leaves the dialog
        // in use. The second confirm, with AB, stores the icon as txt#AB and also closes the icon
        // picker.
        press(text, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.missing_value), ShadowToast.getTextOfLatestToast());
        ((EditText) text.findViewById(R.id.input_txt)).setText("AB");
        press(text, AlertDialog.BUTTON_POSITIVE);
        assertEquals("txt#AB", cycleColumn("cycle_icon", 1, 1));
        assertFalse(icons.isShowing());
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCycleIsLinkedToADeviceStatusButTheDataSaverNeedsRoot() {
        QuickTile launcher = start(1);
        // The link dialog lists seven statuses. Item 6 is refused without root, with a toast, and
        // cycle_linked stays 0. Item 2 is stored as 2, and the header then shows the ringer
        // status.
        ListView links = click(page(launcher, 0), R.id.tile_link).getListView();
        assertEquals(7, links.getCount());
        shadowOf(links).performItemClick(6);
        assertEquals(app().getString(R.string.no_root_detected), ShadowToast.getTextOfLatestToast());
        assertEquals("0", cycleColumn("cycle_linked", 1, 1));

        shadowOf(links).performItemClick(2);
        idle();
        assertEquals("2", cycleColumn("cycle_linked", 1, 1));
        assertTrue(text(page(launcher, 0), R.id.tile_label).startsWith("Ringer mode"));
    }

    @Test
    public void theCycleArrowsStepThroughTheTilesCyclesAndWrap() {
        QuickTile launcher = start(1);
        // Inserted straight into the database after start, and the forward arrow picks it up.
        // Forward shows 2/2 and stores 2 under QT_TileCycle0, a second forward wraps to 1/2, and
        // back from cycle 1 wraps to Evening again.
        QuickTile.dbAdapter.insertCycle(1, 2, "Evening", "0", "255", "ffffffff", 1, 1, 0);
        click(page(launcher, 0), R.id.cycle_forward);
        assertEquals("Evening", text(page(launcher, 0), R.id.tile_label));
        assertEquals("2/2", text(page(launcher, 0), R.id.cycle_count));
        assertEquals(2, prefs.getInt("QT_TileCycle0", 1));
        click(page(launcher, 0), R.id.cycle_forward);
        assertEquals("1/2", text(page(launcher, 0), R.id.cycle_count));
        click(page(launcher, 0), R.id.cycle_back);
        assertEquals("Evening", text(page(launcher, 0), R.id.tile_label));
    }

    static ListView actions(QuickTile launcher, int page) {
        // populateItems makes the shadow lay out the list rows so getChildAt can return them.
        ListView list = page(launcher, page).findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void theListShowsEachActionWithItsParameterAndDimsASwitchedOffTile() {
        QuickTile launcher = start(2);
        // Four actions for tile 2 cover the parameter formats. Type 7 with 1 shows Vibrate, type
        // 11 with 05000 shows 5 seconds, type 9 with a package name shows that app's label, and a
        // null parameter shows nothing.
        QuickTile.dbAdapter.insertActivity(2, 7, "1", 0, 1);
        QuickTile.dbAdapter.insertActivity(2, 11, "05000", 1, 1);
        // Installed in the shadow package manager so that its label, Notes, can be looked up by
        // package name.
        ApplicationInfo notes = new ApplicationInfo();
        notes.packageName = "org.example.notes";
        notes.nonLocalizedLabel = new SpannableString("Notes");
        PackageInfo installed = new PackageInfo();
        installed.packageName = notes.packageName;
        installed.applicationInfo = notes;
        shadowOf(app().getPackageManager()).installPackage(installed);
        QuickTile.dbAdapter.insertActivity(2, 9, "org.example.notes", 2, 1);
        QuickTile.dbAdapter.insertActivity(2, 9, null, 3, 1);
        settle();
        ListView list = actions(launcher, 1);
        assertEquals(4, list.getCount());
        assertEquals("Ringer mode", text(list.getChildAt(0), R.id.activity_id));
        assertEquals("Vibrate", text(list.getChildAt(0), R.id.activity_para));
        assertEquals("5 seconds", text(list.getChildAt(1), R.id.activity_para));
        assertEquals("Notes", text(list.getChildAt(2), R.id.activity_para));
        assertEquals("", text(list.getChildAt(3), R.id.activity_para));
        assertEquals(1f, list.getChildAt(0).getAlpha(), 0f);

        // Switching tile 2 off in scheme_table and starting a new launcher dims its rows to alpha
        // 0.3, against 1 while the tile was on.
        QuickTile.dbAdapter.db.execSQL("UPDATE scheme_table SET scheme_toggle=0 WHERE _id=2");
        QuickTile dimmed = start(2);
        settle();
        assertEquals(0.3f, actions(dimmed, 1).getChildAt(0).getAlpha(), 0.001f);
    }

    @Test
    public void theAddButtonOpensTheEditorUpToThreeActionsWithoutTheHelper() {
        QuickTile launcher = start(1);
        // The editor receives the tile's scheme key 1, its zero-based page 0 and its current cycle
        // 1.
        page(launcher, 0).findViewById(R.id.fab).performClick();
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(QuickTile_createActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("scheme_key", 0));
        assertEquals(0, editor.getIntExtra("page_number", -1));
        assertEquals(1, editor.getIntExtra("cycle_number", 0));

        // Three actions reach the limit. After settle lets the list load them, the button starts
        // nothing and only shows a toast.
        for (int i = 0; i < 3; i++) {
            QuickTile.dbAdapter.insertActivity(1, 16, "para test", i, 1);
        }
        settle();
        page(launcher, 0).findViewById(R.id.fab).performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Activity limit reached", ShadowToast.getTextOfLatestToast());

        // With UI_helper at 1 the limit is not applied.
        prefs.edit().putInt("UI_helper", 1).commit();
        page(launcher, 0).findViewById(R.id.fab).performClick();
        assertNotNull(shadowOf(launcher).getNextStartedActivity());

        // UI_helper goes back to 0 and the list fragment's loader is reset. After that, the button
        // opens the editor again even though three actions are still stored.
        prefs.edit().putInt("UI_helper", 0).commit();
        ((ActivityListFragment) launcher.pagerAdapter.pages.get(0).getChildFragmentManager()
                .findFragmentByTag("bodyFrg1")).onLoaderReset(null);
        page(launcher, 0).findViewById(R.id.fab).performClick();
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
    }
}
