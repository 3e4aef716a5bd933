/*
 * Configuration screen shown when a home-screen widget is added. It builds one non-cancelable
 * dialog where the user picks a tile, a label, an icon and two shade settings, and it previews
 * them on the icon button. The result is set to canceled up front; only the OK handler writes a
 * row to widget_table, pushes RemoteViews for the widget and returns OK. The icon grid opens in a
 * second dialog, and the chosen icon is held in iconResId, which OK reads. The database adapter
 * opened in onCreate and both dialogs are released in onDestroy.
 */
package com.norvato.quicktile;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.WidgetIconPickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickTile_WidgetConfig extends FragmentActivity {

	//constants
	public static final int DEFAULT_FLAG = 0;
	/**
	 * Opened in onCreate and closed in onDestroy; the OK handler inserts through its db field.
	 */
	public QuickTileDbAdapter dbHelper;
	/**
	 * Icon drawable shown in the preview and stored with the widget; it starts as the app icon and
	 * is read when OK is pressed.
	 */
	public int iconResId;
	
	
	public AlertDialog mainDialog;
	public SharedPreferences prefs;
	/**
	 * Kept so that onDestroy can dismiss the icon picker if it is still showing.
	 */
	public AlertDialog iconDialog;
	public ImageButton iconButton;
	
	
	@Override
	public void onCreate(Bundle icicle) {

		// Read user preference (theme color)
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Integer.valueOf throws on a non-numeric string; ids other than 1 to 3 leave the manifest
        // theme in place.
        int qt_theme_id = Integer.valueOf(prefs.getString("QT_THEME_PREF_STRING", "1"));

		if (qt_theme_id == 1)
			setTheme(R.style.AppTheme);
		if (qt_theme_id == 2)
			setTheme(R.style.AppTheme_2);
		if (qt_theme_id == 3)
			setTheme(R.style.AppTheme_3);


		// setTheme is called before super.onCreate so the chosen theme applies to the views
		// created afterwards.
		super.onCreate(icicle);
		
		final Context context = getBaseContext();
		// set datatbase adaptor
		dbHelper = new QuickTileDbAdapter( this );
		dbHelper.openDatabase();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
		final SharedPreferences.Editor editor = prefs.edit();
		
		//icon
        iconResId = R.drawable.quicktile_icon;

		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		final int AppWidgetId;
		if (extras != null) {
			AppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		} else {
			// Without extras the id is -1, while extras that lack the id give
			// INVALID_APPWIDGET_ID; either value reaches the database and the pending intent
			// unchanged.
			AppWidgetId = -1;
		}

		// Set the default result
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
		// Setting canceled first means that backing out, or any exit before OK, tells the host not
		// to add the widget.
		setResult(RESULT_CANCELED, resultValue);
		
		
		editor.putString("widget_"+AppWidgetId, "0534DE12345_"+ AppWidgetId);
		// commit writes synchronously, so the key exists before the dialog appears.
		editor.commit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View finalView = inflater.inflate(R.layout.widget_config_layout, null);
		builder.setView(finalView);
		builder.setTitle(getString(R.string.quicktile_widget_configuration));
		// Not cancelable, so the dialog closes only through OK or Cancel, and each of these
		// finishes the activity.
		builder.setCancelable(false);

		final Spinner spinnerTag = (Spinner)finalView.findViewById(R.id.wdg_tag_spinner);
		final EditText nameView = (EditText) finalView.findViewById(R.id.tv_wdg_tag_name);
		//icon and button 2 background seek bars
		final SeekBar mSeekBar = (SeekBar)finalView.findViewById(R.id.seekBar1);
		final SeekBar mSeekBar2 = (SeekBar)finalView.findViewById(R.id.seekBar2);
		
		iconButton = (ImageButton) finalView.findViewById(R.id.iconButton1);
		//default: opaque white background, black icon
		iconButton.setBackgroundColor(0x00ffffff + (255 * 0x1000000));
		iconButton.setColorFilter(0xFF000000);
		iconButton.setImageAlpha(255);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// lower half: white icon, upper half: black icon
				if(progress < 256){
					iconButton.setColorFilter(0xFFFFFFFF);
					iconButton.setImageAlpha(255-progress);				
				}else{
					iconButton.setColorFilter(0xFF000000);
					iconButton.setImageAlpha(progress - 256);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// lower half: white background, upper half: black background
				if(progress < 256){
					// Same split as the icon slider, applied to the background colour: 100 gives
					// white plus 155*0x1000000, which is 0x9BFFFFFF, and 300 gives 0x2C000000,
					// black at alpha 44.
					iconButton.setBackgroundColor(0x00ffffff + ((255-progress) * 0x1000000));				
				}else{
					iconButton.setBackgroundColor((progress - 256) * 0x1000000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
	
		
		iconButton.setImageResource(iconResId);

		
		getResources().getStringArray(R.array.tile_count_array);
	
		
		// update the values according to how many QuickTile the user set
		ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
		// Builds one entry per configured tile, from Tile 1 up to tile_count_pref (default 1);
		// with a count of 0 the spinner is empty.
		int tile_Number = Integer.valueOf(prefs.getInt("tile_count_pref", 1));
		
		for(int i=0; i < tile_Number; i++)
    	{
			HashMap<String, String> listItem = new HashMap<String, String>();

			listItem.put("value1", "Tile " +(i+1));
			listItem.put("icon", String.valueOf(i+1));

			list2.add(listItem);
    	}
		
		
		String[] from = {"value1", "icon"};
        int[] to = {R.id.row_text1, R.id.row_image_left};
        
        // TileListAdapter binds value1 to the row text and icon to the row image.
        TileListAdapter dataAdapter2 = new TileListAdapter(context, list2, from, to);
        spinnerTag.setAdapter(dataAdapter2);
        // The listener ignores selections; OK reads the spinner position directly.
        spinnerTag.setOnItemSelectedListener(new TileSelectionListener());
        
        
        
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		
        		AlertDialog.Builder builder = new AlertDialog.Builder(QuickTile_WidgetConfig.this);
        		LayoutInflater inflater = getLayoutInflater();
        		View finalView = inflater.inflate(R.layout.icon_gridview_widget, null);
        		builder.setView(finalView);
        		//set title
        		builder.setTitle(getString(R.string.choose_widget_icon_txt));
        		builder.setCancelable(true);

        		GridView gridview = (GridView) finalView.findViewById(R.id.my_gridview1);
        		
        		//change background of gridview
        		QuickTileSetupActivity qt = new QuickTileSetupActivity(QuickTile_WidgetConfig.this);
        		gridview.setBackgroundColor(getResources().getColor(qt.getThemeColor(2), null));
        		// Each grid cell shows one entry of QuickTileSetupActivity.iconResIds.
        		gridview.setAdapter(new IconGridAdapter());

        		// The click listener receives this activity, which is the route by which a picked
        		// icon can reach iconResId and iconDialog.
        		gridview.setOnItemClickListener(new WidgetIconPickListener(QuickTile_WidgetConfig.this));

        		// Stored so that onDestroy can dismiss it if the activity goes away while it is
        		// open.
        		iconDialog = builder.create();
        		iconDialog.show();
        		
        		
              
            }
          });
        
       
		// add ok cancel buttons
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			// perform update, and set result
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// get appwidget manager
				AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
				// get remote view
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_homescreen);
				
				//set name
				String name = nameView.getText().toString();
				//tagId
				String tagId = String.valueOf(spinnerTag.getSelectedItemPosition() + 1);
				
				
				//button 2 background
				int progress2 = mSeekBar2.getProgress();
				//icon
				int progress1 = mSeekBar.getProgress();
				
				
				// Applies the background slider to imageView2 with the same two-range mapping as
				// the preview, as a colour filter and an image alpha.
				if(progress2 < 256){
					views.setInt(R.id.imageView2, "setColorFilter", 0xFFFFFFFF);
					views.setInt(R.id.imageView2, "setImageAlpha", 255-progress2);				
				}else{
					views.setInt(R.id.imageView2, "setColorFilter", 0xFF000000);
					views.setInt(R.id.imageView2, "setImageAlpha", progress2 - 256);
				}

				// Icon slider mapping for imageView1, identical to the preview.
				if(progress1 < 256){
					views.setInt(R.id.imageView1, "setColorFilter", 0xFFFFFFFF);
					views.setInt(R.id.imageView1, "setImageAlpha", 255-progress1);				
				}else{
					views.setInt(R.id.imageView1, "setColorFilter", 0xFF000000);
					views.setInt(R.id.imageView1, "setImageAlpha", progress1 - 256);
				}
				
				// The icon resource is set through a reflective setInt call on setImageResource.
				views.setInt(R.id.imageView1, "setImageResource", iconResId);
				
				
				views.setTextViewText(R.id.textView1, name);

			
				 // Create a broadcast Intent for widget clicks
		        Intent intent2 = new Intent(context, QuickTile_Receiver_Widget.class);
		        // Action string that the click broadcast carries; QuickTile_WidgetProvider uses
		        // the same string when it rebuilds the views.
		        intent2.setAction("com.norvato.QuickTile.ACTION_QUICKTILE_WIDGET_CLICK");
		        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
		        // Using the widget id as the request code keeps one PendingIntent per widget; with
		        // a shared code, intents that differ only in extras would share one PendingIntent,
		        // and FLAG_UPDATE_CURRENT would overwrite the id.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppWidgetId, 
		        		intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
		        			
		        // Attach an on-click listener to the icon
		        views.setOnClickPendingIntent(R.id.imageView2, pendingIntent);
				
		        // get string value from resource int icon value
		        String r_icon = getResources().getResourceName(iconResId);
		        
		        // store the widget settings
		        ContentValues values = new ContentValues();
		        // QuickTile_WidgetProvider reads this row back: the full resource name lets
		        // getIdentifier resolve the icon later, and both slider values are saved as
		        // strings that it parses back to ints.
		        values.put("widget_id", Integer.valueOf(AppWidgetId));
		        // tagId is the spinner position plus 1, so the first tile is 1; with nothing
		        // selected, the position -1 yields 0.
		        values.put("widget_scheme_key", Integer.valueOf(tagId));
		        values.put("widget_name", name);
		        values.put("widget_alpha", String.valueOf(progress2));
		        values.put("widget_color", String.valueOf(progress1));
		        values.put("widget_icon", r_icon);
				// insert returns the new row id, or -1 if it fails; the value is only logged.
				long rows = dbHelper.db.insert("widget_table", null, values);
				
				Log.e("Create Widget", rows + " " + AppWidgetId + "  " + Integer.valueOf(tagId) + " " + name +" "+String.valueOf(progress2) + "  "+String.valueOf(progress1) + " "+r_icon);
				
				//update app widget
				appWidgetMgr.updateAppWidget(AppWidgetId, views);
				
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetId);
				// RESULT_OK with the widget id tells the host to keep the widget.
				setResult(RESULT_OK, resultValue);
				
				mainDialog.dismiss();
				
				finish();
			}
			
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// resultValue still holds the widget id that was set before the dialog was built.
				setResult(RESULT_CANCELED, resultValue);
				mainDialog.dismiss();
				finish();
				
			}
		});
		
		mainDialog = builder.create();
		mainDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				
			}
		});
		mainDialog.show();
	}
	
	@Override
	public void onDestroy()
	{
		// Closes the adapter opened in onCreate; dismissing the dialogs avoids leaking their
		// windows after the activity ends.
		dbHelper.close();
	
		if(mainDialog != null)
			mainDialog.dismiss();
		if(iconDialog != null)
			iconDialog.dismiss();
		
		super.onDestroy();
	}
	
	/**
	 * Grid adapter for the icon picker; getItem and getItemId return placeholders, so a click
	 * listener must rely on the position.
	 */
	public final class IconGridAdapter extends BaseAdapter {
	       
	         public Context context;  

	         public IconGridAdapter(){
	            this.context = QuickTile_WidgetConfig.this;
	         }
	         
	         @Override
	         public int getCount() {  
	                return QuickTileSetupActivity.iconResIds.length;  
	         }  
	         		  
	         @Override
	         public Object getItem(int position) {  
	                return null;  
	         }  
	    
	         @Override
	         public long getItemId(int position) {  
	                return 0;  
	         }  
	         
	         // Create a new ImageView for each item referenced by the Adapter
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	                ImageView imageView;
	                // Reuses a recycled view when one is given; only new views get the 96 by 96
	                // pixel size, the crop, the padding and the white tint.
	                if (convertView == null) {
	                    imageView = new ImageView(context);
	                    imageView.setLayoutParams(new GridView.LayoutParams(96, 96));
	                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                    imageView.setPadding(1, 1, 1, 1);
	                    imageView.setColorFilter(0xFFFFFFFF);
	                } else {
	                    imageView = (ImageView) convertView;
	                }

	                imageView.setImageResource(QuickTileSetupActivity.iconResIds[position]);
	                return imageView;
	         }  
	   } 

}
