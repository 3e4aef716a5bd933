/*
 * Exercises the home-screen widget, with Robolectric's shadow AppWidgetManager playing the home
 * screen. placeWidget creates a widget, configure opens the config activity for it, and
 * configureDesk fills in and confirms the config dialog. The stored row is read back from
 * widget_table and the drawn views from the shadow manager. Taps and lifecycle broadcasts go
 * through QuickTile_WidgetProvider. A tap must advance the linked tile's cycle and start its run,
 * and deleting the widget must remove its row.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import app.quicktile.ui.QuickTileDbAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A home-screen widget: configured, drawn, tapped and removed, with the home screen shadowed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app;
    AppWidgetManager manager;
    /**
     * The id the shadow manager gave the widget. Every test, the config intent and widgetRow use
     * it.
     */
    int widget;

    @Before
    public void placeWidget() {
        app = RuntimeEnvironment.getApplication();
        // Committed before the widget or its config activity exists.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tile_count_pref", 3).commit();
        manager = AppWidgetManager.getInstance(app);
        widget = shadowOf(manager).createWidget(QuickTile_WidgetProvider.class, R.layout.widget_homescreen);
    }

    QuickTile_WidgetConfig configure() {
        // The config activity learns which widget it is configuring only from EXTRA_APPWIDGET_ID.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, QuickTile_WidgetConfig.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        QuickTile_WidgetConfig config = Robolectric.buildActivity(QuickTile_WidgetConfig.class, intent).setup().get();
        QuickTileTest.idle();
        return config;
    }

    static String widgetRow(int widget) {
        // Opens its own adapter so it can be called from static code. Returns scheme key, name,
        // alpha, colour and icon joined by spaces, or null when the widget has no row.
        QuickTileDbAdapter db = new QuickTileDbAdapter(RuntimeEnvironment.getApplication());
        db.openDatabase();
        try (Cursor c = db.db.rawQuery("SELECT widget_scheme_key, widget_name, widget_alpha, widget_color, widget_icon"
                + " FROM widget_table WHERE widget_id=?", new String[] {String.valueOf(widget)})) {
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3)
                    + " " + c.getString(4) : null;
        }
    }

    /** Configures the widget for tile 2, named Desk, with the third icon of the grid. */
    void configureDesk() {
        QuickTile_WidgetConfig config = configure();
        // Spinner position 1 stores scheme key 2. As the row check shows, seekBar2's 100 is stored
        // as widget_alpha and seekBar1's 300 as widget_color.
        AlertDialog dialog = config.mainDialog;
        ((Spinner) dialog.findViewById(R.id.wdg_tag_spinner)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.tv_wdg_tag_name)).setText("Desk");
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(300);
        ((SeekBar) dialog.findViewById(R.id.seekBar2)).setProgress(100);
        // The icon button opens a grid whose third item is stored as the package:type/name string
        // of the android icon. The grid needs populateItems before its children exist.
        dialog.findViewById(R.id.iconButton1).performClick();
        QuickTileTest.idle();
        GridView icons = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.my_gridview1);
        shadowOf(icons).populateItems();
        icons.performItemClick(icons.getChildAt(2), 2, 0);
        // Confirming must finish with RESULT_OK and hand back the same widget id.
        QuickTileTest.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widget, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void aConfiguredWidgetIsStoredAndShowsItsNameAndIcon() {
        configureDesk();
        assertEquals("2 Desk 100 300 com.norvato.quicktile:drawable/ic_android_black_24dp", widgetRow(widget));
        View view = shadowOf(manager).getViewFor(widget);
        assertEquals("Desk", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
        // imageView1's alpha is seekBar1's 300 minus 256, which gives 44.
        assertEquals(300 - 256, ((ImageView) view.findViewById(R.id.imageView1)).getImageAlpha());

        // Rebuilding the view discards what was drawn. The update broadcast must redraw it from
        // the stored row, with imageView2 at 255 minus the stored alpha 100, which gives 155.
        shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(widget);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, QuickTile_WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
        QuickTileTest.idle();
        view = shadowOf(manager).getViewFor(widget);
        assertEquals("Desk", ((TextView) view.findViewById(R.id.textView1)).getText().toString());
        assertEquals(255 - 100, ((ImageView) view.findViewById(R.id.imageView2)).getImageAlpha());
    }

    @Test
    public void cancellingLeavesNoWidget() {
        QuickTile_WidgetConfig config = configure();
        // Cancelling must return RESULT_CANCELED and store no row.
        QuickTileTest.press(config.mainDialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals(null, widgetRow(widget));
    }

    @Test
    public void aTapRunsTheTilesCycleAndADeletedWidgetLosesItsRow() {
        configureDesk();
        QuickTileDbAdapter db = new QuickTileDbAdapter(app);
        db.openDatabase();
        // A second cycle for tile 2 gives the tap somewhere to advance to.
        db.insertCycle(2, 2, "Evening", "0", "255", "ffffffff", 1, 1, 0);
        // Tapping the icon runs tile 2's current cycle 1 and advances QT_TileCycle1, the
        // zero-based key for tile 2, to 2. The run intent carries the same mode and lists as a
        // tile tap.
        shadowOf(manager).getViewFor(widget).findViewById(R.id.imageView2).performClick();
        QuickTileTest.idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("QT_TileCycle1", 1));
        Intent run = shadowOf(app).getNextStartedActivity();
        assertNotNull(run);
        assertEquals(QuickTileRun.class.getName(), run.getComponent().getClassName());
        assertEquals(10, run.getIntExtra("QUICKTILERUN_MODE", 0));
        assertEquals(new ArrayList<>(Arrays.asList("2")), run.getStringArrayListExtra("SCHEME_KEY_LIST"));
        assertEquals(new ArrayList<>(Arrays.asList(1)), run.getIntegerArrayListExtra("TILE_RUNCYCLE"));

        // After this broadcast the widget's row must be gone, so widgetRow returns null.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, QuickTile_WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        QuickTileTest.idle();
        assertEquals(null, widgetRow(widget));
    }
}
