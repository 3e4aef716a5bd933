/*
 * Redraws each home-screen widget from its stored row and removes rows when widgets go away.
 * onUpdate queries the content provider at widgetUri plus the widget id for the name, icon and the
 * two slider values, and maps them onto the views with the same two-range rule as the
 * configuration screen. It then attaches the click broadcast and pushes the views. onDeleted
 * deletes the rows of removed widgets, and onDisabled empties widget_table when the last widget is
 * gone.
 */
package com.norvato.quicktile;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import app.quicktile.ui.QuickTileDbAdapter;

public class QuickTile_WidgetProvider extends AppWidgetProvider
{
	
	public int iconResId;
	public String iconName;
	public QuickTileDbAdapter dbHelper;
	
	 
	@Override  
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
		
		 super.onUpdate(context, appWidgetManager, appWidgetIds);
		 	
		 iconName = "";
	     iconResId = R.drawable.quicktile_icon;
	  
	     for(int i : appWidgetIds){
	    	 int appWidgetId = i;
	    	 RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_homescreen);
	    	 // Shown as the label when no row exists for this widget.
	    	 String name = "Error";
	    	 String alpha_values = "";
	    	 String color_values = ""; 
	    	 iconName = "";
	    	 
	    	 //get cursor info
	    	 Uri uri = Uri.withAppendedPath(QuickTile_DBProvider.widgetUri, String.valueOf(appWidgetId));
				String[] projection = {"widget_name", "widget_color", "widget_alpha", "widget_icon"};
				ContentResolver contentResolver = context.getContentResolver();

				// The URI ends in the widget id, so at most one row is expected, and only the
				// first is read.
				Cursor cursor = contentResolver.query(uri, projection, null, null, null);
				//get the first item returned which should be unique ID mapper
				if (cursor!=null&&cursor.getCount() > 0) {
					cursor.moveToFirst();
					name = cursor.getString(cursor.getColumnIndexOrThrow("widget_name"));
					color_values = cursor.getString(cursor.getColumnIndexOrThrow("widget_color"));
					alpha_values = cursor.getString(cursor.getColumnIndexOrThrow("widget_alpha"));
					iconName = cursor.getString(cursor.getColumnIndexOrThrow("widget_icon"));
					cursor.close();
				} else if (cursor != null) {
					cursor.close();
				}
             
				Log.e("QT_widget", name+" "+color_values+" "+alpha_values+" "+iconName);
				//set the icon
				if(iconName != null && !"".equals(iconName))
				try{
				// The if above guards the whole try, so a widget with no stored icon keeps the
				// layout defaults. getIdentifier takes the full name saved by the configuration
				// screen and returns 0 if that name no longer exists.
				views.setInt(R.id.imageView1, "setImageResource", iconResId = context.getResources().getIdentifier(iconName, null, null));
				
				// A non-numeric value throws here, and the empty catch skips the shading while
				// leaving the icon already set.
				int alpha = Integer.valueOf(alpha_values);
				int color = Integer.valueOf(color_values);
				
				Log.e("orin", "icon_helper_int: "+iconResId);
				
				// Same mapping as the configuration screen: below 256 the image is white at alpha
				// 255 minus the value, otherwise black at alpha value minus 256.
				if(alpha < 256){
					views.setInt(R.id.imageView2, "setColorFilter", 0xFFFFFFFF);
					views.setInt(R.id.imageView2, "setImageAlpha", 255-alpha);				
				}else{
					views.setInt(R.id.imageView2, "setColorFilter", 0xFF000000);
					views.setInt(R.id.imageView2, "setImageAlpha", alpha - 256);
				}

				if(color < 256){
					views.setInt(R.id.imageView1, "setColorFilter", 0xFFFFFFFF);
					views.setInt(R.id.imageView1, "setImageAlpha", 255-color);				
				}else{
					views.setInt(R.id.imageView1, "setColorFilter", 0xFF000000);
					views.setInt(R.id.imageView1, "setImageAlpha", color - 256);
				}
				
				}catch(Exception e){}
				
		    	if(name != null)
		    	views.setTextViewText(R.id.textView1, name);
		    	
		    	 // Create a broadcast Intent for widget clicks
		        Intent intent2 = new Intent(context, QuickTile_Receiver_Widget.class);
		        intent2.setAction("com.norvato.QuickTile.ACTION_QUICKTILE_WIDGET_CLICK");
		        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		        // The request code is the widget id, which gives each widget its own PendingIntent
		        // carrying its id.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, 
		        		intent2, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);  
		        			
		        // Attach an on-click listener to the icon
		        views.setOnClickPendingIntent(R.id.imageView2, pendingIntent);
		        
		        appWidgetManager.updateAppWidget(appWidgetId, views);
	     }
	}
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) { 
	   for (int widgetId : appWidgetIds) {  
			try {
				dbHelper = new QuickTileDbAdapter(context);
				dbHelper.openDatabase();
				// A new adapter is opened and closed for each id; the id is an int, so the where
				// clause is just widget_id= followed by a number.
				dbHelper.db.delete("widget_table", "widget_id=" + widgetId, null);
				Log.e("QuickTile widget", "widget deleted: " + widgetId);
				dbHelper.close();

            }catch (SQLException e){
                e.printStackTrace();
            }
		}
	    super.onDeleted(context, appWidgetIds);
	}
	

	@Override
	 public void onDisabled(Context context) {
		dbHelper = new QuickTileDbAdapter(context);
		dbHelper.openDatabase();
		// The where clause 1 matches every row, which clears the table after the last widget is
		// removed.
		dbHelper.db.delete("widget_table", "1", null);
		Log.e("QuickTile widget", "widget table clean up!");
		dbHelper.close();
        super.onDisabled(context);	
	}

}
