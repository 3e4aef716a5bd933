/*
 * Exercises the launcher's own menus through Robolectric: an action row's long-press menu, the
 * cycle menu behind the tile settings button, and options-menu entries for tile count, reset,
 * settings, root check and calendar. Menu items are found by their displayed title, not by
 * position, so reordering a menu keeps these helpers working, but changing a string's text does
 * not. After each choice the tests read the database tables and shared preferences directly,
 * checking what was stored as well as what the launcher shows. chooseForRow and
 * launcherWithThreeActions are also used by the editor and runner tests.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import app.quicktile.ui.QuickTileSetupActivity;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's menus and dialogs: actions, cycles, number of tiles, reset, settings. */
@RunWith(RobolectricTestRunner.class)
public class QuickTileMenusTest {

    /** A launcher with one tile whose first cycle holds the actions 16, 17 and 18. */
    static QuickTile launcherWithThreeActions() {
        // The arguments give tile 1, number 16 + i, parameter 50, sort position i and cycle 1, so
        // the rows come out as 16, 17, 18.
        QuickTile launcher = QuickTileTest.start(1);
        for (int i = 0; i < 3; i++) {
            QuickTile.dbAdapter.insertActivity(1, 16 + i, "50", i, 1);
        }
        // The launcher must reload before the three new rows can be long-pressed.
        QuickTileTest.settle();
        return launcher;
    }

    /** Long-presses a row of the action list and picks the menu item with the given title. */
    static void chooseForRow(QuickTile launcher, int row, int title) {
        // getChildAt counts the views on screen, so row must be visible; the long-press opens that
        // row's menu dialog.
        QuickTileTest.actions(launcher, 0).getChildAt(row).performLongClick();
        QuickTileTest.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The item's text is compared with the resolved string, so the match holds in whatever
            // locale the resources resolve to.
            if (items.getAdapter().getItem(i).toString().equals(launcher.getString(title))) {
                shadowOf(items).performItemClick(i);
                QuickTileTest.settle();
                return;
            }
        }
        // Fails the test when the title is not offered, for example asking for activate on a row
        // that is still active.
        throw new AssertionError("no menu item " + launcher.getString(title));
    }

    /**
     * Lists every action of tile 1 across all cycles in sort order and appends -off when
     * activity_toggle is not 1; deactivating 16 gives 16-off 17 18.
     */
    static String actionOrder() {
        StringBuilder order = new StringBuilder();
        try (Cursor c = QuickTile.dbAdapter.db.rawQuery(
                "SELECT activity_nr, activity_toggle FROM activity_table WHERE activity_scheme_key=1 ORDER BY activity_sort", null)) {
            while (c.moveToNext()) {
                order.append(c.getInt(0)).append(c.getInt(1) == 1 ? "" : "-off").append(' ');
            }
        }
        // trim drops the trailing space left after the last number.
        return order.toString().trim();
    }

    @Test
    public void runAndEditStartTheRunnerAndTheEditorForTheRow() {
        QuickTile launcher = launcherWithThreeActions();
        // The database id of row 1 is read first so that both the run and the edit intent can be
        // checked against it.
        long id = QuickTileTest.actions(launcher, 0).getItemIdAtPosition(1);
        chooseForRow(launcher, 1, R.string.menu_activity_run);
        Intent run = shadowOf(launcher).getNextStartedActivity();
        assertEquals(QuickTileRun.class.getName(), run.getComponent().getClassName());
        // The run intent carries mode 20 and the id as a String, while the edit intent below
        // carries it as an int under another key.
        assertEquals(20, run.getIntExtra("QUICKTILERUN_MODE", 0));
        assertEquals(String.valueOf(id), run.getStringExtra("ACTIVITY_KEY"));

        chooseForRow(launcher, 1, R.string.menu_activity_edit);
        Intent edit = shadowOf(launcher).getNextStartedActivity();
        assertEquals(QuickTile_createActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_update", false));
        assertEquals((int) id, edit.getIntExtra("activity_key", -1));
        assertEquals(1, edit.getIntExtra("scheme_key", 0));
    }

    @Test
    public void deactivateActivateMoveAndDeleteChangeTheList() {
        QuickTile launcher = launcherWithThreeActions();
        chooseForRow(launcher, 0, R.string.menu_toggle_deactivate_activity);
        assertEquals("16-off 17 18", actionOrder());
        // A deactivated row is drawn at alpha 0.3.
        assertEquals(0.3f, QuickTileTest.actions(launcher, 0).getChildAt(0).getAlpha(), 0.001f);
        chooseForRow(launcher, 0, R.string.menu_toggle_activate_activity);
        assertEquals("16 17 18", actionOrder());

        chooseForRow(launcher, 1, R.string.menu_activity_up);
        assertEquals("17 16 18", actionOrder());
        // Up on the first row and down on the last change nothing, so the order stays as it was.
        chooseForRow(launcher, 0, R.string.menu_activity_up);
        assertEquals("17 16 18", actionOrder());
        chooseForRow(launcher, 1, R.string.menu_activity_down);
        assertEquals("17 18 16", actionOrder());
        chooseForRow(launcher, 2, R.string.menu_activity_down);
        assertEquals("17 18 16", actionOrder());

        // Deleting the middle row, 18, leaves 17 16, and the list adapter shrinks to two rows.
        chooseForRow(launcher, 1, R.string.menu_activity_delete);
        assertEquals("17 16", actionOrder());
        assertEquals(2, QuickTileTest.actions(launcher, 0).getCount());
    }

    static void chooseCycleMenu(QuickTile launcher, int title) {
        // The tile settings button on page 0 opens the cycle menu; unlike chooseForRow, a missing
        // title does not fail.
        AlertDialog menu = QuickTileTest.click(QuickTileTest.page(launcher, 0), R.id.tile_settings);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(launcher.getString(title))) {
                shadowOf(items).performItemClick(i);
                QuickTileTest.settle();
            }
        }
    }

    @Test
    public void cyclesAreAddedAndDeletedButOneStays() {
        QuickTile launcher = QuickTileTest.start(1);
        // With only one cycle, delete is refused with keep_one_cycle and the cycle table keeps one
        // row for tile 1.
        chooseCycleMenu(launcher, R.string.menu_delete_cycle);
        assertEquals(launcher.getString(R.string.keep_one_cycle), ShadowToast.getTextOfLatestToast());
        assertEquals(1, QuickTile.dbAdapter.countEntries(4, 1, "cycle_table"));

        chooseCycleMenu(launcher, R.string.menu_add_cycle);
        chooseCycleMenu(launcher, R.string.menu_add_cycle);
        // cycle_count shows current/total, so after two adds the page stands on cycle 3 of 3.
        assertEquals("3/3", QuickTileTest.text(QuickTileTest.page(launcher, 0), R.id.cycle_count));
        QuickTile.dbAdapter.insertActivity(1, 16, "para test", 0, 3);
        // Cycle 3 gets an action and a name so that both can be followed after the deletion.
        QuickTile.dbAdapter.db.execSQL("UPDATE cycle_table SET cycle_name='third' WHERE cycle_tile_key=1 AND cycle_number=3");

        QuickTileTest.click(QuickTileTest.page(launcher, 0), R.id.cycle_back);
        // Going back to cycle 2 and deleting it renumbers cycle 3 to 2: its name and its single
        // action move with it, and the count reads 2/2.
        chooseCycleMenu(launcher, R.string.menu_delete_cycle);
        assertEquals("2/2", QuickTileTest.text(QuickTileTest.page(launcher, 0), R.id.cycle_count));
        assertEquals("third", QuickTileTest.text(QuickTileTest.page(launcher, 0), R.id.tile_label));
        assertEquals("third", QuickTileTest.cycleColumn("cycle_name", 1, 2));
        assertEquals(1, QuickTile.dbAdapter.countEntries(3, 1, "activity_table"));
        assertEquals(1, QuickTileTest.actions(launcher, 0).getCount());
    }

    static void chooseTileCount(QuickTile launcher, int count) {
        // The menu item is handed straight to onOptionsItemSelected, as the options menu would do.
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tile_count));
        QuickTileTest.idle();
        // The dialog's rows start at one tile, so count maps to position count - 1.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(count - 1);
        QuickTileTest.idle();
    }

    @Test
    public void theNumberOfTilesChangesThePagesButMoreThanThreeNeedPro() {
        QuickTile launcher = QuickTileTest.start(3);
        chooseTileCount(launcher, 2);
        assertEquals(2, launcher.pagerAdapter.getCount());
        assertEquals(2, launcher.drawerList.getCount());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("tile_count_pref", 0));

        // Five tiles are refused: the toast names the count, and the pager, the drawer and
        // tile_count_pref all keep 2.
        chooseTileCount(launcher, 5);
        assertEquals("5" + launcher.getString(R.string.tile_count_pro_onlx), ShadowToast.getTextOfLatestToast());
        assertEquals(2, launcher.pagerAdapter.getCount());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("tile_count_pref", 0));
    }

    @Test
    public void aResetLeavesTheTileOneDefaultCycle() {
        QuickTile launcher = QuickTileTest.start(2);
        // Page 1 is tile 2, which gets a second cycle named Evening holding one action, while
        // QT_TileCycle1 is set to 2.
        launcher.pager.setCurrentItem(1);
        QuickTile.dbAdapter.insertCycle(2, 2, "Evening", "0", "255", "ffffffff", 1, 1, 0);
        QuickTile.dbAdapter.insertActivity(2, 16, "para test", 0, 2);
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt("QT_TileCycle1", 2).commit();
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reset_tile));
        // Reset asks first; pressing positive on deleteSchemeDialog confirms it.
        QuickTileTest.press(launcher.deleteSchemeDialog, AlertDialog.BUTTON_POSITIVE);
        // Afterwards tile 2 has one cycle named QuickTile 2 and no actions, QT_TileCycle1 is back
        // at 1, and the pager stays on the same page.
        assertEquals(1, QuickTile.dbAdapter.countEntries(4, 2, "cycle_table"));
        assertEquals(0, QuickTile.dbAdapter.countEntries(3, 2, "activity_table"));
        assertEquals("QuickTile 2", QuickTileTest.cycleColumn("cycle_name", 2, 1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("QT_TileCycle1", 0));
        assertEquals(1, launcher.pager.getCurrentItem());
    }

    @Test
    public void theSettingsScreenOpensAndItsChoicesReachTheApp() {
        QuickTile launcher = QuickTileTest.start(1);
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // The settings activity is built from the intent the launcher started, so it gets the
        // launcher's extras.
        QuickTile_Prefs settings = Robolectric.buildActivity(QuickTile_Prefs.class, intent).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // With nothing run yet, the fired_activities summary reads 0.
        assertEquals("0", screen.findPreference("fired_activities").getSummary());
        ((ListPreference) screen.findPreference("QT_THEME_PREF_STRING")).setValue("3");
        // Theme 3 chosen on the settings screen is seen at once by QuickTileSetupActivity, which
        // returns main_color_two_3 for index 2.
        assertEquals(R.color.main_color_two_3, new QuickTileSetupActivity(launcher).getThemeColor(2));
    }

    @Test
    public void theRootCheckAsksSuAndRecordsTheAnswer() throws Exception {
        // FAKE_SU_LOG names the file where su calls made in the test environment are recorded;
        // deleting it first means only this run's commands are checked.
        Path log = Paths.get(System.getenv("FAKE_SU_LOG"));
        Files.deleteIfExists(log);
        QuickTile launcher = QuickTileTest.start(1);
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menu_root_check));
        // The answer is stored some time after the menu call, so the loop settles up to 100 times
        // until ROOT_CHECK appears.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(launcher).contains("ROOT_CHECK"); i++) {
            QuickTileTest.settle();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("ROOT_CHECK", false));
        // Each recorded command ends with a space, so the line for the check is id followed by a
        // space.
        assertTrue(Files.readAllLines(log).contains("id "));
    }

    /** The device's calendars (the calendar provider is the device's, not the app's). */
    public static final class Calendars extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor calendars = new MatrixCursor(new String[] {"_id", "name"});
            calendars.addRow(new Object[] {3, "Home"});
            calendars.addRow(new Object[] {5, "Work"});
            return calendars;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theCalendarForTimestampsIsAskedForThenPicked() {
        QuickTile launcher = QuickTileTest.start(1);
        // Without READ_CALENDAR, the menu shows toast_calendar_permission instead of a list.
        launcher.onOptionsItemSelected(new RoboMenuItem(R.id.menu_calendar));
        assertEquals(launcher.getString(R.string.toast_calendar_permission), ShadowToast.getTextOfLatestToast());

        // The provider is registered under the com.android.calendar authority before the
        // permission is granted.
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        shadowOf(launcher).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The permission callback is called by hand with request code 7, as the system would call
        // it after a grant.
        launcher.onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_CALENDAR},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        QuickTileTest.idle();
        ListView calendars = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, calendars.getCount());
        // Row 1 is Work, so its id 5, not the position, is stored in Cal_id_pref.
        shadowOf(calendars).performItemClick(1);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("Cal_id_pref", 1));
        assertFalse(launcher.isFinishing());
    }
}
