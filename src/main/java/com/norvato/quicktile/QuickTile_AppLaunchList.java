/*
 * Shows a list of installed apps and records the user's pick in the database through
 * QuickTile.dbAdapter. onCreate applies the preferred theme, reads the scheme and activity keys
 * from the intent and creates the static package and label lists. onResume then starts a loader
 * whose loadInBackground fills those lists, builds the adapter and stores it in a static field.
 * onLoadFinished attaches that adapter and dismisses the progress dialog. The static activityNr,
 * set from the intent, decides which activities the query returns and whether packages are
 * deduplicated. finishWithResult either updates an existing activity row or inserts a new one,
 * depending on isUpdate.
 */
package com.norvato.quicktile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.quicktile.ui.AppLaunchItemClickListener;
import app.quicktile.ui.QuickTileSetupActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists installed apps so the user can pick one; the choice is stored in the database.
 */
public class QuickTile_AppLaunchList extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayAdapter<String>> {


    /**
     * Set to the newest instance in onCreate; used as the Context for the inflater, the theme
     * helper and the loader.
     */
    public static QuickTile_AppLaunchList instance;

    /**
     * Read from the extra "is_update"; it chooses update or insert in finishWithResult and stays
     * false when the intent has no extras.
     */
    public boolean isUpdate;
    /**
     * This field and the two below come from intent extras; each is 0 if the intent has no extras
     * or lacks the key.
     */
    public int schemeKey;
    public int activityKey;
    public int cycleNumber;


    /* Selected action number; decides which apps are listed */
    public static int activityNr;
    /**
     * Parallel with appLabels: index i in both lists describes the same list row.
     */
    public static ArrayList<String> appPackages;
    public static ArrayList<String> appLabels;

    /**
     * Set only by AppListLoader.loadInBackground(), which also returns it.
     */
    public static ArrayAdapter<String> appAdapter;
    /**
     * Passed unchanged to the database in both branches of finishWithResult.
     */
    public String parameter;

    public static LayoutInflater layoutInflater;
    public ListView listView;

    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        int theme;
        // The preference is stored as a string and parsed here; values other than 1, 2 or 3 leave
        // the manifest theme in place. setTheme runs before setContentView so the chosen theme
        // applies to the inflated layout.
        switch ((Integer.valueOf(preferences.getString("QT_THEME_PREF_STRING", "1")))) {
            case 1:
                theme = R.style.AppTheme;
                setTheme(theme);
                break;

            case 2:
                theme = R.style.AppTheme_2;
                setTheme(theme);
                break;

            case 3:
                theme = R.style.AppTheme_3;
                setTheme(theme);
                break;

        }
        setContentView(R.layout.activity_show_launch_list);
        layoutInflater = LayoutInflater.from(instance);

        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(instance);
        // The status bar uses theme colour 3, while the toolbar below uses colour 1.
        instance.getWindow().setStatusBarColor(
            instance.getResources().getColor(quickTileSetupActivity.getThemeColor(3), null));

        listView = findViewById(android.R.id.list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            schemeKey = extras.getInt("scheme_key");
            activityNr = extras.getInt("activity_nr");
            activityKey = extras.getInt("activity_key");
            cycleNumber = extras.getInt("cycle_number");
            isUpdate = extras.getBoolean("is_update");
        }// receive message from previous activity
        // Created here, before onResume starts the loader, because loadInBackground clears these
        // lists first.
        appPackages = new ArrayList<>();
        appLabels = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.quicktile_toolbar);
        getDelegate().setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white, getTheme()));
        toolbar.setBackgroundResource(new QuickTileSetupActivity(instance).getThemeColor(1));
        toolbar.setAlpha(0.8F);

        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



    }
    /**
     * Starts loading the app list and sets the handler for clicked list items.
     */
    @Override
    public final void onResume(){
        super.onResume();

        // Loader ID 1 is reused across resumes, and forceLoad makes the app list reload on each
        // resume, not only the first.
        LoaderManager.getInstance(this).initLoader(1, null, this).forceLoad();
        // Dismissed in onLoadFinished, onStop or onDestroy, whichever comes first.
        progressDialog = ProgressDialog.show(this,
            getString(R.string.launcher_loading_your_apps),
            getString(R.string.please_wait));
        // The list stays empty until onLoadFinished attaches the loaded adapter.
        listView.setAdapter(null);
        // Registered on each resume, replacing any earlier listener.
        listView.setOnItemClickListener(new AppLaunchItemClickListener(this));

    }

    @Override
    public final void onStart(){
        super.onStart();


    }
    @Override
    public final void onPause() {
        super.onPause();

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        // Both dialogs are dismissed when the activity stops, so neither outlives the visible
        // screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onStop();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

    }

    /**
     * Updates or inserts the chosen activity in the database and closes with RESULT_OK.
     */
    public final void finishWithResult() {
        // The update path reuses activityKey; the insert path needs the scheme key, the current
        // entry count and the cycle number.
        if(isUpdate){
            QuickTile.dbAdapter.updateActivity(activityKey, activityNr, parameter);
        }else{
            // The number of existing entries for this scheme in activity_table is passed to
            // insertActivity along with the other values.
            int count = QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table");
            long newKey = QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, parameter, count, cycleNumber);
            Log.e("QuickTile", "CREATED without para! scheme: " + schemeKey + " para: " + parameter + " => Activity: " + activityNr + " newkey: " + newKey);
        }
        // Tells the calling activity that a choice was stored.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // This is the up arrow enabled in onCreate.
            case android.R.id.home:
                // back arrow in the toolbar
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }



    @Override
    public final Loader<ArrayAdapter<String>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used; a fresh loader is built on the activity context.
        return new AppListLoader(instance);
    }


    @Override
    public final void onLoadFinished(Loader<ArrayAdapter<String>> loader, final ArrayAdapter<String> o) {
        // The argument is ignored; the static adapter set by loadInBackground() is attached instead.
        ArrayAdapter<String> arrayAdapter = QuickTile_AppLaunchList.appAdapter;

        // Null only if the load finishes before onResume has shown the dialog.
        if(progressDialog != null)
        progressDialog.dismiss();
        listView.setAdapter(arrayAdapter);

        arrayAdapter.notifyDataSetChanged();

    }

    @Override
    public final void onLoaderReset(Loader<ArrayAdapter<String>> loader) {
        // If appAdapter is still null, clear is skipped, and the notify call below throws into the
        // catch, which prints the stack trace.
        ArrayAdapter<String> arrayAdapter = QuickTile_AppLaunchList.appAdapter;
        if(arrayAdapter != null){
            arrayAdapter.clear();
        }
        try {
            arrayAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the installed apps into the list adapter.
     */
    public static final class AppListLoader extends AsyncTaskLoader<ArrayAdapter<String>> {
        /**
         * Only passes the context on to AsyncTaskLoader; all work happens in loadInBackground.
         */
        public AppListLoader(Context ctx) {
            super(ctx);


        }

        @Override
        public final ArrayAdapter<String> loadInBackground() {

            // Cleared first so a reload on the next resume does not append duplicates.
            QuickTile_AppLaunchList.appPackages.clear();
            QuickTile_AppLaunchList.appLabels.clear();
            Context ctx = getContext();
            PackageManager pkgMngr = ctx.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            // With activityNr 9 the query is limited to launcher entries; otherwise every
            // ACTION_MAIN activity is returned.
            if (QuickTile_AppLaunchList.activityNr == 9) {
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);// only apps with launcher ICONS
            }
            List<ResolveInfo> pkgAppsList = pkgMngr.queryIntentActivities(mainIntent,
                PackageManager.MATCH_ALL | PackageManager.GET_META_DATA);
            // Sorted by display label, so the row order and the parallel list indexes follow
            // alphabetical labels.
            Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pkgMngr));
            for (ResolveInfo next : pkgAppsList) {
                Log.e("TEST","package: "+next.activityInfo.packageName+" label: "+next.activityInfo.loadLabel(pkgMngr).toString());
                // Keeps an entry only if its package has a launch intent, unless activityNr is 36
                // or 45, which keep every entry.
                if (pkgMngr.getLaunchIntentForPackage(next.activityInfo.packageName) != null || QuickTile_AppLaunchList.activityNr == 36 || QuickTile_AppLaunchList.activityNr == 45) {
                    if (QuickTile_AppLaunchList.activityNr == 36 || QuickTile_AppLaunchList.activityNr == 45) {
                        // For 36 and 45, a package with several matching activities is listed
                        // once. In the other branch, a package with two matching activities
                        // appears twice.
                        if (QuickTile_AppLaunchList.appPackages.contains(next.activityInfo.packageName)) {
                            // skip packages that are already listed
                            continue;
                        }else{
                            QuickTile_AppLaunchList.appPackages.add(next.activityInfo.packageName);
                        }
                        // A label equal to the empty string is replaced by the package name, so
                        // the row still has text.
                        if (next.activityInfo.loadLabel(pkgMngr).equals("")) {
                            QuickTile_AppLaunchList.appLabels.add(next.activityInfo.packageName);
                        } else {
                            QuickTile_AppLaunchList.appLabels.add(next.activityInfo.loadLabel(pkgMngr).toString());
                        }
                    } else {
                        QuickTile_AppLaunchList.appPackages.add(next.activityInfo.packageName);
                        if (next.activityInfo.loadLabel(pkgMngr).equals("")) {
                            QuickTile_AppLaunchList.appLabels.add(next.activityInfo.packageName);
                        } else {
                            QuickTile_AppLaunchList.appLabels.add(next.activityInfo.loadLabel(pkgMngr).toString());
                        }
                    }
                }
            }

            // The adapter wraps appLabels, so rows show labels, and a clicked position indexes
            // into appPackages for the same app.
            QuickTile_AppLaunchList.appAdapter = new AppLaunchAdapter(ctx, appLabels, ctx);
            appAdapter.notifyDataSetChanged();

            // Returns the same object stored in the static field, which onLoadFinished reads
            // directly.
            return appAdapter;
        }
    }
}
