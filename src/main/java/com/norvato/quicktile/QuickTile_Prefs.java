/*
 * Preferences screen that shows PrefsFragment as its whole content. It applies one of three
 * themes, chosen by a string preference, before `super.onCreate`. It keeps a `QuickTileDbAdapter`
 * in a static field: opened on create, reopened on each resume, and closed on destroy.
 */
package com.norvato.quicktile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.quicktile.ui.PrefsFragment;
import app.quicktile.ui.QuickTileDbAdapter;

public class QuickTile_Prefs extends PreferenceActivity {
    
    //dbAdapter
    public static QuickTileDbAdapter dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //theme stuff
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences( this );
        // The theme is stored as a string. A non-numeric value makes Integer.valueOf throw, and
        // numbers other than 1–3 leave the default theme.
        String theme = defaultPrefs.getString("QT_THEME_PREF_STRING", "1" );
        switch ( Integer.valueOf(theme) ) {
        case 2:
            setTheme( R.style.QuickTile_themeforPrefs_2 );
            break;
        case 3:
            setTheme( R.style.QuickTile_themeforPrefs_3 );
            break;
        case 1:
            setTheme( R.style.QuickTile_themeforPrefs );
            break;
        }

        // setTheme must run before super.onCreate so the theme applies to this activity's views.
        super.onCreate(savedInstanceState);


        //create database reference
        dbHelper = new QuickTileDbAdapter(this);
        dbHelper.openDatabase();
        
        //Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace( android.R.id.content, new PrefsFragment() ).commit();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( dbHelper != null ) dbHelper.close();      
    }
    
    @Override
    public void onResume(){
        super.onResume();  
        // Recreates the adapter if the static field was cleared, then reopens it; this balances
        // the close in onDestroy.
        if ( dbHelper == null ) dbHelper = new QuickTileDbAdapter(this);
        dbHelper.openDatabase();
    }
    
}
