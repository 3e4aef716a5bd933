/*
 * Builds the main screen around a ViewPager whose page list, pageNumbers, is rebuilt from
 * tile_count_pref and shared with the drawer. Each page's fragment is seeded from the scheme table
 * and from the per-tile preference QT_TileCycle(key-1). Stepping the cycle writes that same
 * preference, so the home-screen tile service reads the cycle the page shows. onCreate must set
 * the theme before super.onCreate. It also opens the database and creates the pager adapter only
 * after the preferences are loaded, because refresh() reads them. The static arrays and dbAdapter
 * are filled here for use by other classes.
 */
package com.norvato.quicktile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.quicktile.ui.ContainerFragment;
import app.quicktile.ui.DismissAndFinishListener;
import app.quicktile.ui.FirstStartDismissListener;
import app.quicktile.ui.QuickTileAdRunnable;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.QuickTileStartupRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen: one page per tile (keys 1 to tile_count_pref), each a ContainerFragment with
 * the cycle header and the action list, and a drawer that lists the tiles by name.
 */
public class QuickTile extends AppCompatActivity implements TileCountDialogFragment.TileCountListener,
        TileSettingsFragment.TileCycleUpdateListener {

    /**
     * Opened in onCreate and closed in onDestroy. schemeName, schemeToggle and the cycle stepping
     * all query it, so they depend on onCreate having run.
     */
    public static QuickTileDbAdapter dbAdapter;
    public static AdView adView;
    /** Indexed by action number, parallel to R.array.activity_order_icons. */
    public static String[] activityNames, activityOrderNames;
    /** The editor's groups, and the actions of each group in mapActivityNumber's order. */
    public static String[] activityGroupNames, networkNames, settingsNames, launchNames, ttsNames,
            phoneNames, calendarNames, miscNames, labsNames;

    /**
     * Loaded first in onCreate, because the theme choice and TilePagerAdapter.refresh() both read
     * it before anything else.
     */
    public SharedPreferences preferences;
    /**
     * A single editor is reused for all writes. Each write calls commit(), so the value is on disk
     * before the next read.
     */
    public SharedPreferences.Editor preferencesEditor;
    public AlertDialog firstStartDialog, deleteSchemeDialog;
    /** The tile (scheme) key of each page. */
    public List<Integer> pageNumbers = new ArrayList<>();
    public ViewPager pager;
    /**
     * Keeps a SparseArray of the fragments currently alive, which refreshPageCycle uses to reach a
     * page directly.
     */
    public TilePagerAdapter pagerAdapter;
    public DrawerLayout drawer;
    public ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        // The preference is stored as a string. "2" and "3" pick the alternate themes, and any
        // other number falls back to the base theme. setTheme has to come before super.onCreate
        // and setContentView to take effect.
        switch (Integer.valueOf(preferences.getString("QT_THEME_PREF_STRING", "1"))) {
            case 2:
                setTheme(R.style.AppTheme_2);
                break;
            case 3:
                setTheme(R.style.AppTheme_3);
                break;
            default:
                setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        activityNames = res.getStringArray(R.array.activity_names);
        // This assignment does not copy: both static fields name the same array object.
        activityOrderNames = activityNames;
        activityGroupNames = res.getStringArray(R.array.activity_group_names);
        networkNames = res.getStringArray(R.array.network_names);
        settingsNames = res.getStringArray(R.array.settings_names);
        launchNames = res.getStringArray(R.array.launch_names);
        ttsNames = res.getStringArray(R.array.tts_names);
        phoneNames = res.getStringArray(R.array.phone_names);
        calendarNames = res.getStringArray(R.array.calendar_names);
        miscNames = res.getStringArray(R.array.misc_names);
        labsNames = res.getStringArray(R.array.labs_names);
        dbAdapter = new QuickTileDbAdapter(this);
        // The database is opened before the pager is built, because getItem calls schemeName and
        // schemeToggle against it.
        dbAdapter.openDatabase();

        setContentView(R.layout.activity_quicktile);
        Toolbar toolbar = findViewById(R.id.quicktile_toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.drawer_list);
        // The drawer row position equals the page position, because updateDrawer lists names in
        // pageNumbers order. The lambda reads pager only when clicked, after it has been assigned
        // below.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            pager.setCurrentItem(position);
            drawer.closeDrawers();
        });
        pager = findViewById(R.id.pager);
        // The constructor calls refresh(), which fills pageNumbers from preferences. The
        // preferences must already be set at this point.
        pagerAdapter = new TilePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // The flag defaults to true, so the dialog shows until the positive listener changes it.
        // Cancel is routed to a listener that finishes the activity, and back is disabled by
        // setCancelable(false).
        if (preferences.getBoolean("QuickTile_first_start", true)) {
            firstStartDialog = new AlertDialog.Builder(this, R.style.QuickTile_AlertDialog_Tile)
                    .setTitle(R.string.app_name).setMessage(R.string.first_start_text).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new FirstStartDismissListener(this))
                    .setNegativeButton(android.R.string.cancel, new DismissAndFinishListener(this)).create();
            firstStartDialog.show();
        }
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad listener callback is marshalled to the UI thread before the view
                // hierarchy is touched.
                runOnUiThread(new QuickTileAdRunnable(QuickTile.this));
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        // The startup work is queued after onCreate's own setup has finished.
        runOnUiThread(new QuickTileStartupRunnable(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbAdapter != null) {
            dbAdapter.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quicktile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tile_count:
                TileCountDialogFragment tileCount = new TileCountDialogFragment();
                Bundle args = new Bundle();
                // The dialog starts from the stored tile count, which defaults to 1 as in
                // refresh().
                args.putInt("tile_count_pref", preferences.getInt("tile_count_pref", 1));
                tileCount.setArguments(args);
                tileCount.show(getSupportFragmentManager(), "tile_count");
                return true;
            case R.id.menu_reset_tile:
                // The reset applies to the tile on the visible page. For example, page 2 maps to
                // key 3.
                int key = pageNumbers.get(pager.getCurrentItem());
                deleteSchemeDialog = new AlertDialog.Builder(this, R.style.QuickTile_AlertDialog_Tile)
                        .setTitle(schemeName(key)).setMessage(R.string.reset_tile_question)
                        .setPositiveButton(android.R.string.ok, new SchemeDeleteListener(this, key))
                        .setNegativeButton(android.R.string.cancel, null).create();
                deleteSchemeDialog.show();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, QuickTile_Prefs.class));
                return true;
            case R.id.menu_root_check:
                QuickTileSetupActivity.runRootCheck(this, false);
                return true;
            case R.id.menu_calendar:
                new QuickTileSetupActivity(this).pickCalendar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** pickCalendar asks for the calendar with request code 7 and lists the calendars once granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial, or an empty result when the request
        // was interrupted, does nothing.
        if (requestCode == 7 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new QuickTileSetupActivity(this).pickCalendar();
        }
    }

    /** Lists the tiles of the pages by name in the drawer. */
    public void updateDrawer() {
        List<String> names = new ArrayList<>();
        for (int key : pageNumbers) {
            names.add(schemeName(key));
        }
        // Adapter positions follow pageNumbers, so a drawer position is also a pager position.
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Reads the stored scheme name for a tile key. When no row exists it falls back to "QuickTile
     * " plus the key, for example "QuickTile 3". try-with-resources closes the cursor on every
     * path.
     */
    public String schemeName(int key) {
        try (Cursor c = dbAdapter.db.query("scheme_table", new String[] {"scheme_name"}, "_id=?",
                new String[] {String.valueOf(key)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : "QuickTile " + key;
        }
    }

    /**
     * Reads the scheme_toggle column for a tile key, or returns 1 when the tile has no row yet.
     */
    public int schemeToggle(int key) {
        try (Cursor c = dbAdapter.db.query("scheme_table", new String[] {"scheme_toggle"}, "_id=?",
                new String[] {String.valueOf(key)}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 1;
        }
    }

    @Override
    public void onTileCountSelected(int tileCount) {
        // commit() stores the count before refresh() reads it back. Setting the adapter again
        // makes the ViewPager discard its pages and build them anew from the new pageNumbers.
        preferencesEditor.putInt("tile_count_pref", tileCount).commit();
        pagerAdapter.refresh();
        pager.setAdapter(pagerAdapter);
        updateDrawer();
    }

    @Override
    public void cycleBack(int cycle, int page) {
        // Counts the cycle rows of this page's tile key. Stepping back from cycle 1 wraps to that
        // count, so with 3 cycles the sequence runs 3, 2, 1, 3.
        int count = dbAdapter.countEntries(4, pageNumbers.get(page), "cycle_table");
        stepTo(cycle > 1 ? cycle - 1 : count, page);
    }

    @Override
    public void cycleForward(int cycle, int page) {
        int count = dbAdapter.countEntries(4, pageNumbers.get(page), "cycle_table");
        // Stepping forward wraps at the count: with 3 cycles, 3 goes to 1.
        stepTo(cycle < count ? cycle + 1 : 1, page);
    }

    /** The tile shows the cycle its page shows: the page's step is the tile's too. */
    public void stepTo(int cycle, int page) {
        // The preference key is the tile key minus one. Page key 4 writes QT_TileCycle3, the key
        // that QuickTileService_Tile4 reads and advances.
        preferencesEditor.putInt("QT_TileCycle" + (pageNumbers.get(page) - 1), cycle).commit();
        refreshPageCycle(cycle, page);
    }

    @Override
    public void refreshCycle(int cycle) {
        stepTo(cycle, pager.getCurrentItem());
    }

    /** Rebuilds the header and the action list of a page for the given cycle. */
    public void refreshPageCycle(int cycle, int page) {
        // Only pages that are currently instantiated are in the map. A page outside it is skipped
        // here and reads the saved cycle preference in getItem when it is next created.
        ContainerFragment container = pagerAdapter.pages.get(page);
        if (container != null) {
            container.addFragments(cycle);
        }
    }

    /** One ContainerFragment per tile page. */
    public final class TilePagerAdapter extends FragmentStatePagerAdapter {
        public final SparseArray<ContainerFragment> pages = new SparseArray<>();

        public TilePagerAdapter(FragmentManager fm) {
            // The adapter is created with the legacy visibility-hint behaviour of
            // FragmentStatePagerAdapter.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
            refresh();
        }

        /** Rereads the number of tiles. */
        public void refresh() {
            pageNumbers.clear();
            // Keys run from 1 to the stored count. With a count of 3, pageNumbers becomes 1, 2, 3.
            // A count below 1 leaves no pages.
            for (int key = 1; key <= preferences.getInt("tile_count_pref", 1); key++) {
                pageNumbers.add(key);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageNumbers.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets its position, key, name, toggle and starting cycle as arguments.
            // The cycle comes from the same QT_TileCycle(key-1) preference that stepTo writes,
            // defaulting to 1.
            int key = pageNumbers.get(position);
            Bundle args = new Bundle();
            args.putInt("page_number", position);
            args.putInt("scheme_key", key);
            args.putString("scheme_name", schemeName(key));
            args.putInt("scheme_toggle", schemeToggle(key));
            args.putInt("cycle_number", preferences.getInt("QT_TileCycle" + (key - 1), 1));
            ContainerFragment page = new ContainerFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can return an existing or restored fragment rather than calling
            // getItem, so the map is filled here to cover both cases.
            ContainerFragment page = (ContainerFragment) super.instantiateItem(container, position);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the fragment is released, so refreshPageCycle never
            // reaches a destroyed page.
            pages.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
