/*
 * On a broadcast carrying an app widget id, looks up that widget's scheme key through the
 * provider's WIDGET URI. It then advances the tile's cycle counter in default shared preferences,
 * wrapping to 1 after the number of cycle rows. Finally it starts `QuickTileRun` with the key and
 * the cycle value read before advancing. The database adapter is opened at the start and closed in
 * every path.
 */
package com.norvato.quicktile;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import app.quicktile.ui.QuickTileDbAdapter;

import java.util.ArrayList;

public class QuickTile_Receiver_Widget extends BroadcastReceiver {
    
  //dbAdapter
    public QuickTileDbAdapter dbHelper;
    //shared preferences for cycle
    public SharedPreferences prefs;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    
        dbHelper = new QuickTileDbAdapter(context);
        dbHelper.openDatabase();
        
        
        Bundle extras = intent.getExtras(); 
        
        if (extras != null) { 
            // A missing id falls back to INVALID_APPWIDGET_ID (0), whose digits still match the
            // provider's WIDGET pattern.
            int appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID ); 
        
            // For example, widget id 17 gives .../widget_table/17, which the provider filters by
            // widget_id=17.
            Uri widgetURI = Uri.withAppendedPath(QuickTile_DBProvider.widgetUri, String.valueOf(appWidgetId) );
            String[] projection = new String[] {
    		"widget_scheme_key",
    	    	};
    	    Cursor schemeCursor = context.getContentResolver().query( widgetURI, projection, null, null, null );
    	    // "-2" stands when no row is found, which gives key -2 and the preference key
    	    // "QT_TileCycle-3".
    	    String keyRes = "-2"; 
    	    if ( schemeCursor != null && schemeCursor.getCount() > 0 ) {
    		
    		schemeCursor.moveToFirst();
    		int schemeColumnIndex = schemeCursor.getColumnIndexOrThrow( "widget_scheme_key" );
    		keyRes = schemeCursor.getString( schemeColumnIndex );
    		schemeCursor.close();
    	    } else if ( schemeCursor != null ) {
    		schemeCursor.close();
    	    }
    	    // widget_scheme_key must hold an integer; a null or non-numeric value makes
    	    // Integer.valueOf throw.
    	    int keyT = Integer.valueOf(keyRes);
    	    ArrayList<String> schemeKeyList = new ArrayList<String>();
    	    schemeKeyList.add(String.valueOf(keyT));
    	    
    	  //SharedPreferences for cycle
    	    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	    
    	    String pre= "QT_TileCycle";
    	    // The preference key suffix is the scheme key minus one, e.g. scheme key 5 uses
    	    // "QT_TileCycle4".
    	    int pos = keyT -1;
    	    int cycle = prefs.getInt(pre+pos, 1); //return 1 as default
    	    ArrayList<Integer> cycleList = new ArrayList<Integer>();
    	    // The launched run receives the cycle as read here, before the stored value advances.
    	    cycleList.add(cycle);
    	    
    	    SharedPreferences.Editor editor = prefs.edit();
    	    
    	    //If cycle < cycle count, increment cycle number, else reset to 1
    	    
    	    long entryCount = dbHelper.countEntries(4, keyT, "cycle_table");
    	    
    	    // With 3 cycle rows, the stored cycle goes 1→2, 2→3, 3→1; with no rows it stays 1.
    	    if ( cycle < entryCount) {
    	        //increment
    	        editor.putInt(pre+String.valueOf(pos), cycle +1);
    	    }
    	    else {
    	        //reset
    	        editor.putInt(pre+String.valueOf(pos), 1);
    	    }
    	    // commit writes synchronously, so the next tap reads the advanced value.
    	    editor.commit();
    	    

    	    
    	    
    	    //launch scheme
    	    Intent i = new Intent( context, QuickTileRun.class );
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK
            // replaces any existing task for it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("QUICKTILERUN_MODE", 10 );
            i.putExtra("SCHEME_KEY_LIST", schemeKeyList );
            i.putExtra("TILE_RUNCYCLE", cycleList);
            context.startActivity(i);
        } else {
            // Without extras nothing is launched and the counter is not touched.
            Log.e("QuickTile_Receiver", "Widget ERROR: extras is null");
        }
        
        // The adapter opened at the start is closed here on both branches.
        dbHelper.close();
        
    } 
}
