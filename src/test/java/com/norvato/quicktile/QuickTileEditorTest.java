/*
 * Drives the action editor through Robolectric the way a user would. The launcher's add button
 * starts it, choose taps rows of its list to go from group to action to parameter, and saved reads
 * back what reached the database for tile 1's first cycle. Every test therefore depends on the
 * order of rows in those lists, so reordering groups, actions or options changes the row indexes
 * used here. Pickers that the editor opens for a result (apps, plug-ins, ringtones, media) are
 * answered in one of two ways: by building the started activity and tapping it, or by handing a
 * result straight back through the editor's shadow.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.ListFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The action editor as the launcher's add button starts it. */
@RunWith(RobolectricTestRunner.class)
public class QuickTileEditorTest {

    /** Starts the editor from the launcher's add button on tile 1. */
    static QuickTile_createActivity editor() {
        // Each call starts a new launcher with one tile before pressing its add button, so a test
        // that calls editor() twice gets a second, independent editor.
        return editor(QuickTileTest.start(1));
    }

    static QuickTile_createActivity editor(QuickTile launcher) {
        // Only page 0's button is pressed, so the editor is always opened for the tile shown on
        // the first page.
        QuickTileTest.page(launcher, 0).findViewById(R.id.fab).performClick();
        // Robolectric records started activities instead of launching them, so the launcher's
        // intent is taken from its shadow and replayed into a real editor with all its extras.
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    static QuickTile_createActivity open(Intent intent) {
        // setup runs create, start and resume, so the editor's first list exists before the test
        // taps anything.
        QuickTile_createActivity editor = Robolectric.buildActivity(QuickTile_createActivity.class, intent).setup().get();
        QuickTileTest.idle();
        return editor;
    }

    /** Taps a row of the list the editor shows (groups, actions, parameters, networks, plug-ins). */
    static void choose(QuickTile_createActivity editor, int row) {
        // Every stage of the editor is looked up in the same list_container_fragment, so this one
        // lookup reaches whichever list is current.
        ListView list = ((ListFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.list_container_fragment)).getListView();
        // populateItems makes the ListView build its rows; without it there are no child views for
        // the click to reach.
        shadowOf(list).populateItems();
        // row is an adapter position starting at 0, delivered through the list's item click
        // listener.
        shadowOf(list).performItemClick(row);
        QuickTileTest.idle();
    }

    /** The number and parameter of each action of tile 1, in list order. */
    static String saved() {
        StringBuilder rows = new StringBuilder();
        // Only tile 1's first cycle is read, ordered by activity_sort, so a later action appears
        // after an earlier one; one action with number 5 and parameter 2 gives 5:2;.
        try (Cursor c = QuickTile.dbAdapter.db.rawQuery("SELECT activity_nr, activity_para_1 FROM activity_table"
                + " WHERE activity_scheme_key=1 AND activity_cycle=1 ORDER BY activity_sort", null)) {
            while (c.moveToNext()) {
                // A null parameter is appended as the text null.
                rows.append(c.getInt(0)).append(':').append(c.getString(1)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void anOptionListActionSavesTheChosenPosition() {
        QuickTile_createActivity editor = editor();
        choose(editor, 0);
        choose(editor, 0);
        // The third tap picks the option at position 2, and that position itself is stored as the
        // parameter, giving 5:2;.
        choose(editor, 2);
        assertEquals("5:2;", saved());
        // Saving ends the editor; isFinishing shows that finish was called.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void rootActionsNeedTheRootCheckAndTheNetworkModeNeedsTelephony() {
        QuickTile_createActivity editor = editor();
        choose(editor, 0);
        // With no ROOT_CHECK in the default preferences, the row at position 7 is refused with a
        // toast and the editor stays open.
        choose(editor, 7);
        assertEquals(editor.getString(R.string.no_root_detected), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // commit writes synchronously, so the next editor already sees the flag; telephony is then
        // switched off for the second pass.
        PreferenceManager.getDefaultSharedPreferences(editor).edit().putBoolean("ROOT_CHECK", true).commit();
        shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        editor = editor();
        // With root allowed, group 8's row 6 is refused only because telephony is missing.
        choose(editor, 8);
        choose(editor, 6);
        assertEquals(editor.getString(R.string.your_device_does_not_support_telephony), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the action list on screen, so the next two taps pick another action
        // of the same group and its option 1, saved as 49:1.
        choose(editor, 0);
        choose(editor, 1);
        assertEquals("49:1;", saved());
    }

    @Test
    public void aTextActionSavesTheTextButNotAnEmptyField() {
        QuickTile_createActivity editor = editor();
        choose(editor, 4);
        choose(editor, 0);
        // The parameter dialog is the latest one shown; pressing OK while its field is empty must
        // keep it open and show missing_value.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        QuickTileTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.missing_value), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input_txt)).setText("555 1234");
        // A non-empty field is saved exactly as typed, spaces included.
        QuickTileTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1:555 1234;", saved());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anActionWithoutParameterIsSavedAtOnceAndAnEditUpdatesItsRow() {
        QuickTile launcher = QuickTileTest.start(1);
        QuickTile_createActivity editor = editor(launcher);
        // Group 6's row 3 has no parameter step, so tapping it saves at once with the parameter
        // para test.
        choose(editor, 6);
        choose(editor, 3);
        assertEquals("16:para test;", saved());
        assertTrue(editor.isFinishing());

        // The launcher has to reload its list before row 0 can be long-pressed.
        QuickTileTest.settle();
        QuickTileMenusTest.chooseForRow(launcher, 0, R.string.menu_activity_edit);
        // The edit menu starts the editor for the existing row, so the new choice replaces that
        // row instead of adding one, and saved still holds a single entry, 7:1.
        editor = open(shadowOf(launcher).getNextStartedActivity());
        choose(editor, 1);
        choose(editor, 0);
        choose(editor, 1);
        assertEquals("7:1;", saved());
    }

    @Test
    public void aSavedWifiNetworkIsChosenByName() {
        WifiConfiguration home = new WifiConfiguration();
        // WifiManager keeps SSIDs wrapped in double quotes, and the editor stores the SSID with
        // its quotes.
        home.SSID = "\"Home\"";
        WifiManager wifi = (WifiManager) QuickTileTest.app().getSystemService(Context.WIFI_SERVICE);
        wifi.addNetwork(home);
        QuickTile_createActivity editor = editor();
        choose(editor, 0);
        choose(editor, 1);
        // Group 0, row 1, then the first listed network: the saved network's name becomes the
        // parameter.
        choose(editor, 0);
        assertEquals("28:\"Home\";", saved());
    }

    /**
     * Registers exported activities of a package with the shadow package manager and gives only
     * the first a MAIN/LAUNCHER filter, so it alone counts as the launch activity;
     * exportedActivities needs at least one name or the indexing throws.
     */
    static void install(String pkg, String... exportedActivities) {
        PackageManager pm = QuickTileTest.app().getPackageManager();
        for (String name : exportedActivities) {
            // exported is set on the returned info and written back through addOrUpdateActivity.
            ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(new ComponentName(pkg, name));
            activity.exported = true;
            shadowOf(pm).addOrUpdateActivity(activity);
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, exportedActivities[0]), launcher);
    }

    /** Picks the app in the list that the editor opened, and hands the result back. */
    static QuickTile_AppLaunchList pickApp(QuickTile_createActivity editor, int row) {
        // The editor must have started the app list for a result; the class check fails early if
        // another screen opened.
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(QuickTile_AppLaunchList.class.getName(), opened.intent.getComponent().getClassName());
        // The app list is built from the very intent the editor sent, extras included.
        QuickTile_AppLaunchList apps = Robolectric.buildActivity(QuickTile_AppLaunchList.class, opened.intent).setup().get();
        QuickTileTest.settle();
        // Tapping a row of listView picks the app at that position; callers check what was handed
        // back.
        shadowOf(apps.listView).performItemClick(row);
        QuickTileTest.idle();
        return apps;
    }

    @Test
    public void anAppIsPickedByItsPackageAndAnActivityByItsClass() {
        install("org.example.notes", "org.example.notes.Main", "org.example.notes.Editor");
        QuickTile_createActivity editor = editor();
        // Group 2, row 2 asks for an app; only the picked package is stored, as
        // 9:org.example.notes.
        choose(editor, 2);
        choose(editor, 2);
        QuickTile_AppLaunchList apps = pickApp(editor, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        assertEquals("9:org.example.notes;", saved());

        editor = editor();
        choose(editor, 2);
        // Row 3 asks for an activity: after the app is picked, a dialog lists its exported
        // activities.
        choose(editor, 3);
        apps = pickApp(editor, 0);
        // Position 1 is the second registered activity, Editor, which is stored as package/#/class
        // after the earlier row.
        shadowOf(apps.alertDialog.getListView()).performItemClick(1);
        QuickTileTest.idle();
        assertEquals("9:org.example.notes;36:org.example.notes/#/org.example.notes.Editor;", saved());

        // After the package is removed, picking it again leaves the activity dialog with no
        // entries.
        shadowOf(QuickTileTest.app().getPackageManager()).removePackage("org.example.notes");
        shadowOf(apps.listView).performItemClick(0);
        assertEquals(0, apps.alertDialog.getListView().getCount());
    }

    @Test
    public void aPluginsSettingIsSavedAsJson() throws Exception {
        install("org.example.plugin", "org.example.plugin.Edit");
        // The edit-setting action filter is what makes the editor list this activity among
        // plug-ins.
        shadowOf(QuickTileTest.app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.plugin", "org.example.plugin.Edit"),
                new IntentFilter(com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING));
        QuickTile_createActivity editor = editor();
        choose(editor, 7);
        choose(editor, 0);
        // Row 0 of the plug-in list opens the plug-in's edit activity for a result.
        ShadowActivity.IntentForResult plugin = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("org.example.plugin.Edit", plugin.intent.getComponent().getClassName());

        Bundle setting = new Bundle();
        setting.putString("level", "high");
        Intent result = new Intent().putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB, "High")
                .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, setting);
        // The result carries a blurb and a bundle; the editor stores them with the package as one
        // JSON object, prefixing each bundle key with quicktile_bundle_.
        shadowOf(editor).receiveResult(plugin.intent, Activity.RESULT_OK, result);
        String row = saved();
        assertTrue(row, row.startsWith("60:"));
        // substring(3, length - 1) cuts off the leading 60: and the trailing ; to leave just the
        // JSON text.
        JSONObject json = new JSONObject(row.substring(3, row.length() - 1));
        assertEquals("High", json.getString("QuickTile_BLURB"));
        assertEquals("high", json.getString("quicktile_bundle_level"));
        assertEquals("org.example.plugin", json.getString("QuickTile_package"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aRingtoneAndAMediaFileComeFromTheSystemPickers() {
        QuickTile_createActivity editor = editor();
        choose(editor, 1);
        // Group 1, row 9 hands the choice to the system ringtone picker; the picked URI is saved
        // unchanged as the parameter.
        choose(editor, 9);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        assertEquals("38:content://media/internal/audio/media/7;", saved());

        editor = editor();
        choose(editor, 8);
        choose(editor, 1);
        // Group 8, row 1 first shows a dialog, and its search button, not the list, opens the
        // content picker for audio files.
        AlertDialog media = (AlertDialog) ShadowDialog.getLatestDialog();
        media.findViewById(R.id.search_button1).performClick();
        picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Music/song.mp3")));
        // endsWith is used because the ringtone row saved earlier is still in tile 1's list ahead
        // of the new one.
        assertTrue(saved().endsWith("52:file:///sdcard/Music/song.mp3;"));
    }
}
