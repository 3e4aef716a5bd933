/*
 * Drives Quick Settings tile 9, which steps through cycles read from a content provider and
 * launches the run activity for the cycle that was on screen when it was clicked. onClick advances
 * a cycle counter in shared preferences, then stops and restarts listening so onStartListening
 * redraws the tile from the new row. A cycle linked to a device status (wifi, ringer, location,
 * battery, sync or data saver) is drawn from statusSource, and for most kinds stateReceiver is
 * registered so later broadcasts redraw it. Icons with text are painted into bitmaps. The data
 * saver state comes from a root shell run in an AsyncTask, and its result is applied to the tile
 * on the main thread.
 */
package com.norvato.quicktile;

import format.UnitFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.Tile9StatusRunnable;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.TileStatusProvider;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import static android.net.wifi.WifiManager.calculateSignalLevel;

public class QuickTileService_Tile9 extends TileService {

	/**
	 * The cycle_linked value of the cycle now shown: 1 to 6 pick a status kind, and 0 or less
	 * means a static icon. onStartListening sets it, and onClick reads it after restarting
	 * listening.
	 */
	public int cycleMode;
	/**
	 * Opened in onCreate and closed in onDestroy; onClick uses it to count the cycles stored for
	 * this tile.
	 */
	public QuickTileDbAdapter cycleDatabase;
	/**
	 * Reassigned in onStartListening, onClick and launchRunActivity; the receiver and
	 * checkRootAndUpdate read it, so they depend on one of those having run first.
	 */
	public SharedPreferences preferences;
	public String logTag = "QuickTileService";
	/**
	 * Handed to Tile9StatusRunnable in onClick; onStartListening sets it to 1000 for the sync
	 * cycle and to 0 for the others.
	 */
	public int updateDelay;
	/**
	 * getStatus takes the same number as cycleMode and returns a map read here under the keys
	 * status, name, rssi and modus.
	 */
	public TileStatusProvider statusSource;

	/**
	 * One receiver serves every linked status kind; the intent action picks the branch, matching
	 * the filters that onStartListening registers.
	 */
	public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState status = networkInfo.getDetailedState();
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					String ssid;
					int rssi;
					if (DetailedState.CONNECTED == status) {
						WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						// Without a WifiInfo extra, an empty SSID and rssi 0 are passed on.
						ssid = wifiInfo!=null ? wifiInfo.getSSID() : "";
						rssi = wifiInfo!=null ? wifiInfo.getRssi() : 0;
						updateWifiTile(status.toString(),ssid, String.valueOf(rssi));
					} else {
						// updateWifiTile uses the name and rssi only in the CONNECTED state, so
						// placeholders are enough here.
						updateWifiTile(status.toString(), "", String.valueOf(0));
					}
				}
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// RSSI and supplicant broadcasts are not read for network info here, so the full
				// wifi status is queried again with mode 1.
				HashMap<String,String> hashMap = statusSource.getStatus(1);
				updateWifiTile(hashMap.get("status"), hashMap.get("name"), hashMap.get("rssi"));
			} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
				// A missing extra gives -1, which falls into the default branch of
				// updateRingerTile and shows the generic label.
				int ringerMode =
						intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
				updateRingerTile(ringerMode);
			} else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
				// The location mode is queried again with mode 3 rather than taken from the
				// broadcast.
				HashMap<String, String> locationModeHashMap = statusSource.getStatus(3);
				int locationMode = Integer.valueOf(locationModeHashMap.get("status"));
				updateLocationTile(locationMode);
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

				// The low-battery drawable is used when the broadcast carries no small icon.
				int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, R.drawable.ic_battery_alert_black_24dp);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 100);
				int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				// The float cast avoids integer division: level 45 with scale 50 gives 0.9 * 100 =
				// 90, where int division would give 0.
				int percentage = (int) ((level / (float) scale) * 100);
				Tile layer = getQsTile();
				int tileState = Tile.STATE_ACTIVE;
				Bitmap tileBitmap;

				// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so a raw value of 315 gives
				// 31.5 °C and 31.5 * 1.8 + 32 = 88.7 °F.
				float fahrenheit = (float) temp / 10 * 1.8F + 32;
				float celsius = (float) temp / 10;
				// Holds the Celsius text unless the Fahrenheit preference replaces it.
				String FahrenheitString = celsius + "°C";

				if(preferences.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)){
					FahrenheitString = String.format(Locale.US,"%.1f", fahrenheit) + "°F";
				}

				if (layer != null) {

					// By default the label is the voltage formatted by UnitFormatter.
					String tileText = UnitFormatter.format(voltage, "mV");
					if(preferences.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)){
						// In percentage-only mode the icon is a large centred number, and the
						// label carries the voltage and the temperature instead.
						tileBitmap = renderTextBitmap(percentage + " %", 255);
						tileText = voltage + "mV " + FahrenheitString;
					}else{
						String percentageString = UnitFormatter.format(percentage, " %");
						Drawable topDrawable = getDrawable(iconSmall);
						Paint paint = PaintFactory.create(Color.WHITE, 255);
						paint.setTextAlign(Align.RIGHT);
						paint.setFakeBoldText(true);
						paint.setTextSize(28);
						Paint textPaintSecondRow = new Paint();
						textPaintSecondRow.setColor(Color.WHITE);
						textPaintSecondRow.setAlpha(127);
						PaintStyler.applyTextStyle(textPaintSecondRow, Align.RIGHT, true, 24f);

						// On a 120x55 bitmap the percentage is right-aligned on baseline y = 27
						// (55 / 2 in int), the temperature sits on the bottom baseline at y = 55,
						// and the battery icon fills the left 26-pixel column.
						Bitmap bmp = Bitmap.createBitmap(120, 55,Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						canvas.drawText(percentageString, canvas.getWidth(), canvas.getHeight()/2, paint);
						canvas.drawText(FahrenheitString, canvas.getWidth(), canvas.getHeight(), textPaintSecondRow);

						topDrawable.setBounds(0, 0, 26, 55);

						topDrawable.draw(canvas);

						tileBitmap = bmp;
					}
					// The label and the content description get the same text, and STATE_ACTIVE is
					// passed for every battery reading.
					TileHelper.configureTile(layer, tileText, tileText, Icon.createWithBitmap(tileBitmap), tileState);
				}
			}else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
				// A change in background restriction re-runs the root check, which redraws the
				// data saver tile.
				checkRootAndUpdate();
			}else {
				// Any other action is only logged.
				Log.e(logTag, "unknown intent for receiver:" + intent.toUri(0));
			}
		}
	};

	/**
	 * Draws any text horizontally centred on baseline 48 of a 120x60 bitmap at size 56; onClick
	 * also uses it to show a "..." placeholder.
	 */
	public static Bitmap renderTextBitmap(String percentage, int alpha){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		paint.setElegantTextHeight(true);
		PaintStyler.applyTextStyle(paint, Align.CENTER, true, 56f);

		// Matches only the exact "100 %" built with a space on the percentage-only path.
		if(percentage.equals("100 %")) {
			paint.setTextSize(44); // render "100%" smaller than "0" to "99" as it fills the whole canvas width
		}

		Bitmap bitmap = Bitmap.createBitmap(120, 60, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(percentage, canvas.getWidth() / 2, 48, paint);

		return bitmap;
	}

	/**
	 * The bitmap takes the drawable's intrinsic size, and the text is right-aligned on the bottom
	 * edge; the drawable is painted after the text, so it covers the text where they overlap.
	 * Location uses it for a digit and wifi for "?".
	 */
	public final Bitmap drawIconWithText(int iconRes, int textSize, int alpha, String text) {
		Drawable topDrawable = getDrawable(iconRes);
		Paint paint = PaintFactory.create(Color.WHITE, alpha);
		paint.setTextAlign(Align.RIGHT);
		paint.setFakeBoldText(true);
		paint.setTextSize(textSize);

		// the text is drawn into the bottom right corner of the icon
		Bitmap bmp = Bitmap.createBitmap(topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawText(text, canvas.getWidth(), canvas.getHeight(), paint);

		topDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		topDrawable.draw(canvas);

		return bmp;
	}


	/**
	 * -66 is the error code set by the root check, 0 is off and 1 is on; any other value keeps the
	 * default icon and the "QuickTile 9" label and leaves the tile state as it was.
	 */
	public final void updateDataSaverTile(Integer status) {

		Tile layer = getQsTile(); // Return the Tile that represents this tile in its current state
		Icon drawable;
		String tileText;

		if (layer != null) {
			// This default icon survives only in the default branch.
			drawable = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon9);
			switch (status) {
				case -66: //we have an error
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_error_black_24dp);
					tileText = "Root Error";
					layer.setState(Tile.STATE_INACTIVE);
					break;
				case 0: //data saver off
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.data_saver_off);
					tileText = getString(R.string.device_status_label_datasaver_off);
					layer.setState(Tile.STATE_INACTIVE);
					break;
				case 1: //data saver on
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.data_saver);
					tileText = getString(R.string.device_status_label_data_saver_on);
					layer.setState(Tile.STATE_ACTIVE);
					break;
				default: //initial label
					tileText = "QuickTile 9";
					break;
			}
			TileLabelIconHelper.setTileLabelAndIcon(layer, tileText, tileText, drawable);
		}
	}


	/**
	 * Mode 0 is off and 1 to 3 are the other location modes, which share the location-on icon and
	 * differ only in the digit drawn in its corner.
	 */
	public final void updateLocationTile(int mode) {
		Tile layer = getQsTile(); // Return the Tile that represents this tile in its current state
		Icon drawable;
		String tileLabel;
		Bitmap bitmap;

		if (layer != null) {
			drawable = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon9);
			switch (mode) {
				case 0: //off
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_location_off_black_24dp);
					tileLabel = getResources().getString(R.string.sp_location_mode_off);
					layer.setState(Tile.STATE_INACTIVE);
					break;
				case 1: //device only
					bitmap = drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "1");
					drawable = Icon.createWithBitmap(bitmap);
					tileLabel = getResources().getString(R.string.sp_location_mode_sensors_only);
					layer.setState(Tile.STATE_ACTIVE);
					break;

				case 2: //battery saving
					bitmap = drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "2");
					drawable = Icon.createWithBitmap(bitmap);
					tileLabel = getResources().getString(R.string.sp_location_mode_battery_saving);
					layer.setState(Tile.STATE_ACTIVE);
					break;
				case 3: //high accuracy
					bitmap = drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "3");
					drawable = Icon.createWithBitmap(bitmap);
					tileLabel = getResources().getString(R.string.sp_location_mode_high_accuracy);
					layer.setState(Tile.STATE_ACTIVE);
					break;
				default: //initial label
					tileLabel = "QuickTile 9";
					break;
			}
			TileLabelIconHelper.setTileLabelAndIcon(layer, tileLabel, tileLabel, drawable);
		}
	}

	/**
	 * Unlike the other updaters, this passes STATE_ACTIVE for every ringer mode, including unknown
	 * ones.
	 */
	public final void updateRingerTile(int mode) {

		Icon drawable;
		Tile layer = getQsTile(); // Return the Tile that represents this tile in its current state
		String tileLabel;

		if (layer != null) {
			drawable = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon9);
			switch (mode) {
				case AudioManager.RINGER_MODE_SILENT:
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
					tileLabel = getResources().getString(R.string.sp_silent);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_vibration_black_24dp);
					tileLabel = getResources().getString(R.string.sp_vibrate);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_notifications_black_24dp);
					tileLabel = getResources().getString(R.string.sp_normal);
					break;
				default:
					tileLabel = "QuickTile 9";
					break;
			}
			TileHelper.configureTile(layer, tileLabel, tileLabel, drawable, Tile.STATE_ACTIVE);
		}
	}

	/**
	 * Follows the same pattern as updateDataSaverTile: 0 is off and 1 is on, and other values keep
	 * the default icon and label and leave the state unchanged.
	 */
	public final void updateSyncTile(Integer status) {

		Tile layer = getQsTile(); // Return the Tile that represents this tile in its current state
		Icon drawable;
		String tileText;

		if (layer != null) {
			drawable = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon9);
			switch (status) {
				case 0: //sync off
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
					tileText = getString(R.string.device_status_label_sync_off);
					layer.setState(Tile.STATE_INACTIVE);
					break;
				case 1: //sync on
					drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_sync_black_24dp);
					tileText = getString(R.string.device_status_label_sync_on);
					layer.setState(Tile.STATE_ACTIVE);
					break;
				default: //initial label
					tileText = "QuickTile 9";
					break;
			}
			TileLabelIconHelper.setTileLabelAndIcon(layer, tileText, tileText, drawable);
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	/**
	 * The stored counter names the cycle now on screen, so that cycle is the one run, and only
	 * then is the counter advanced. With three stored cycles and a counter of 3, cycle 3 runs and
	 * 1 is stored.
	 */
	@Override
	public final void onClick() {// Called when the user "clicks" on the Tile
		super.onClick();
		ArrayList<String> iconList = new ArrayList<>();
		iconList.add(String.valueOf(9));
		SharedPreferences sharedPreferences = preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int nextCycle = sharedPreferences.getInt("QT_TileCycle8", 1);

		ArrayList<Integer> runCycleList = new ArrayList<>();
		runCycleList.add(nextCycle);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Wraps back to 1 once the counter reaches the number of entries counted for tile 9.
		if(nextCycle < cycleDatabase.countEntries(4,9,"cycle_table")) {
			editor.putInt("QT_TileCycle8", nextCycle + 1);
		} else {
			editor.putInt("QT_TileCycle8", 1);
		}

		// commit writes synchronously, so the onStartListening call just below reads the new
		// counter value.
		editor.commit();
		onStopListening(); // unregisters the receiver of the cycle shown so far
		onStartListening(); //re-init TileService to show the icon of the next cycle

		// With this preference set, unlockAndRun holds the launch until the user unlocks the
		// device.
		if(preferences.getBoolean("quicktile_unlockandfire",false)){
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					launchRunActivity(iconList, runCycleList);
				}
			};
			unlockAndRun(runnable);
		}else{
			launchRunActivity(iconList, runCycleList);
		}

		// sync status is refreshed in a separate thread after a delay
		if(cycleMode == 5) {
			// cycleMode now belongs to the newly shown cycle, because onStartListening ran above,
			// so the delayed refresh is for the cycle after the one just run.
			int myUpdateDelay = updateDelay;
			Tile layer = getQsTile();
			// A dimmed "..." with an empty label stands in until the runnable refreshes the sync
			// status on its own thread.
			layer.setIcon(Icon.createWithBitmap(renderTextBitmap("...", 127)));
			layer.setLabel("");
			layer.updateTile();
			Runnable myrunnable = new Tile9StatusRunnable(this, myUpdateDelay, cycleMode);
			Thread nt = new Thread(myrunnable);
			nt.setName("myTileUpdateThread");
			nt.start();
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// One database connection serves each service instance until onDestroy closes it.
		cycleDatabase = new QuickTileDbAdapter(getBaseContext()); 
		cycleDatabase.openDatabase();
		statusSource = new TileStatusProvider(getBaseContext());

		updateDelay = 0;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(cycleDatabase != null) {cycleDatabase.close();}
	}

	@Override
	public final void onStartListening() {
		super.onStartListening();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String iconName;
		String label;
		String colourIcon;
		// The provider is queried for the row whose tile key is 9 and whose cycle number is the
		// stored counter.
		Uri.Builder builder = QuickTile_DBProvider.cycleUri.buildUpon();
		int cycleNumber = preferences.getInt("QT_TileCycle8", 1);

		builder.appendQueryParameter("TILE_KEY",
				String.valueOf(9));
		builder.appendQueryParameter("CYCLE",
				String.valueOf(cycleNumber));

		Uri uri = builder.build();
		String[] projection = new String[]{"cycle_tile_key", "cycle_name", "cycle_icon", "cycle_icon_color", "cycle_linked"};
		// loadInBackground is called directly here, so the query runs on the calling thread.
		Cursor cursor = new CursorLoader(getBaseContext(), uri, projection, null, null, null).loadInBackground();

		// With no matching row the tile is left as it is, and cycleMode keeps its previous value.
		if (cursor != null && cursor.moveToFirst()) {
			label = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
			iconName = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
			colourIcon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
			cycleMode = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));

			// a linked cycle shows a live device status instead of a static icon
			if (cycleMode > 0) {
				HashMap<String, String> statusMap = statusSource.getStatus(cycleMode);
				// This filter is a placeholder that each registering case replaces. Sync and
				// unknown modes register nothing, which leaves onStopListening's unregister to
				// fail and be ignored.
				IntentFilter filter = new IntentFilter("ERROR");
				switch (cycleMode) {
					case 1: //wifi
						updateDelay = 0;
						filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
						filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
						filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
						updateWifiTile(statusMap.get("status"), statusMap.get("name"), statusMap.get("rssi"));
						registerReceiver(stateReceiver, filter);
						break;
					case 2: //ringer mode
						updateDelay = 0;
						filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
						updateRingerTile(Integer.valueOf(statusMap.get("status")));
						registerReceiver(stateReceiver, filter);
						break;
					case 3: //location mode
						updateDelay = 0;
						filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
						updateLocationTile(Integer.valueOf(statusMap.get("status")));
						registerReceiver(stateReceiver, filter);
						break;
					case 4: //battery
						updateDelay = 0;
						filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
						// Nothing is drawn here: ACTION_BATTERY_CHANGED is a sticky broadcast, so
						// registering delivers the current battery intent to onReceive straight
						// away.
						registerReceiver(stateReceiver, filter);
						break;
					case 5: //sync
						// Sync has no receiver; onClick refreshes it on a thread using this delay.
						updateDelay = 1000;
						updateSyncTile(Integer.valueOf(statusMap.get("status")));
						break;
					case 6: //data saver
						updateDelay = 0;
						filter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
						// The root check starts before the receiver is registered, so the tile
						// shows a state before any broadcast arrives.
						checkRootAndUpdate();
						registerReceiver(stateReceiver, filter);
						break;
					default:
						break;
				}
				Log.e(logTag, "modus: " + statusMap.get("modus") + " status: " + statusMap.get("status"));
			} else if (iconName != null) {
				updateDelay = 0;
				// With null type and package, getIdentifier needs a fully qualified name and
				// returns 0 when nothing matches, which selects the default tile icon.
				int identifier = getResources().getIdentifier(iconName, null, null);
				if (identifier == 0) {
					identifier = R.drawable.quicktile_icon9;
				}
				Tile layer = getQsTile();
				if (layer != null) {
					Icon drawable;
					// icons prefixed with "txt#" are rendered from the text that follows
					if (iconName.startsWith("txt#")) {
						// The text after the four-character prefix is rendered by
						// renderEmojiBitmap. The tile state is not changed on this branch.
						drawable = Icon.createWithBitmap(new QuickTileSetupActivity(getBaseContext()).renderEmojiBitmap(iconName.substring(4)));
					} else {
						drawable = Icon.createWithResource(getBaseContext(), identifier);
						// Only an icon colour stored as ffffffff shows the tile as active; any
						// other colour shows it as inactive.
						layer.setState(colourIcon.equals("ffffffff") ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
					}
					layer.setLabel(label);
					layer.setIcon(drawable);
					layer.setContentDescription(label);
					layer.updateTile();
				}
			}
		}
		// The cursor is closed whether or not a row was read.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Without the ROOT_CHECK preference no shell is started, and the tile shows the root error
	 * straight away.
	 */
	public final void checkRootAndUpdate() {
		if(preferences.getBoolean("ROOT_CHECK", false)) {

			Integer[] params = new Integer[0];
			RootCheckTask rootCheckTask = new RootCheckTask();
			rootCheckTask.execute(params);
		} else {
			updateDataSaverTile(-66);
		}
	}

	/**
	 * Starts QuickTileRun in mode 10 with the tile keys and the cycle numbers to run. NEW_TASK is
	 * needed to start an activity from a service context, and the fireandclose preference decides
	 * whether the panel collapses.
	 */
	public final void launchRunActivity(ArrayList<String> tileKeyArrayList, ArrayList<Integer> tileRunCycleArrayList) {
		Intent startIntent = new Intent(QuickTileService_Tile9.this, QuickTileRun.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startIntent.putExtra("QUICKTILERUN_MODE", 10);
		startIntent.putExtra("SCHEME_KEY_LIST", tileKeyArrayList);
		startIntent.putExtra("TILE_RUNCYCLE", tileRunCycleArrayList);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		preferences = sharedPreferences;
		boolean closeDrawerAfterRunningScheme = sharedPreferences.getBoolean("fireandclose",false);

		if (closeDrawerAfterRunningScheme) {
			startActivityAndCollapse(startIntent);
		} else {
			startActivity(startIntent);
		}
	}

	public final void updateWifiTile(String status, String ssidName, String rssiString) {
		WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
		Tile layer = getQsTile(); //Return the Tile that represents this tile in its current state
		Icon drawable;
		int signalStrength = 0;
		String tileLabel = "";

		// An rssi that is not a number leaves the strength at 0.
		try {
			signalStrength = Integer.valueOf(rssiString);
		}catch(NumberFormatException nfe) {}

		if (layer != null) {
			drawable = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon9);
			if (DetailedState.CONNECTED.toString().equals(status)) {
				tileLabel = ssidName;
				// calculateSignalLevel with 5 levels returns 0 to 4: an rssi at or below -100
				// gives 0, and one at or above -55 gives 4.
				int level = calculateSignalLevel(signalStrength, 5);

				switch (level) {
					// This branch sets the label, icon and state itself and returns early, so the
					// shared label code below is skipped.
					case -1://error

						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp); //level 0 image
						tileLabel = "QuickTile 9";
						layer.setState(Tile.STATE_ACTIVE);
						layer.setLabel(tileLabel);
						layer.setIcon(drawable);
						layer.setContentDescription(tileLabel);
						layer.updateTile();
						return;
					case 0:
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
						break;
					case 1:
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
						break;
					case 2:
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
						break;
					case 3:
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
						break;
					case 4:
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
						break;
				}

				layer.setState(Tile.STATE_ACTIVE);
			} else {
				// Disconnected and other states get the same icons; only whether wifi is enabled
				// decides between the "?" icon and the off icon.
				if (DetailedState.DISCONNECTED.toString().equals(status)) {
					// disabled
					if (wifiManager.isWifiEnabled()) {
						// no network available
						drawable = Icon.createWithBitmap(drawIconWithText(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?")); // show wifi on icon with question mark
						layer.setState(Tile.STATE_ACTIVE);
					} else {
						// turned off by user
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
						layer.setState(Tile.STATE_INACTIVE);
					}
				} else {
					// other status
					if (wifiManager.isWifiEnabled()) {
						// no network available
						drawable = Icon.createWithBitmap(drawIconWithText(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?")); // show wifi on icon with question mark
						layer.setState(Tile.STATE_ACTIVE);
					} else {
						// turned off by user
						drawable = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
						layer.setState(Tile.STATE_INACTIVE);
					}
				}
				// Whenever wifi is not connected, the label is left empty.
				tileLabel = "";
			}

			// The SSID can be null when it comes from the status map, so the label is set only
			// when one is present.
			if (tileLabel != null) {
				// getSSID wraps UTF-8 network names in double quotes, and these are removed before
				// display.
				tileLabel = tileLabel.replace("\"", "");
				layer.setLabel(tileLabel);
				layer.setContentDescription(tileLabel);
			}

			layer.setIcon(drawable);
			layer.updateTile();
		}
	}

	/**
	 * Unregistering a receiver that was never registered throws; the catch covers sync and static
	 * cycles, which register none.
	 */
	@Override
	public final void onStopListening() {
		super.onStopListening();
		//unregister receiver
		try {
			unregisterReceiver(stateReceiver);
		}catch(Exception e){}
	}
	@Override
	public final void onTileAdded() {
		super.onTileAdded();
	}
	@Override
	public final void onTileRemoved() {
		super.onTileRemoved();
	}
	/**
	 * Joins every line with no separators between them, then closes the reader and the stream
	 * under it. On a read error it prints the error and returns whatever was read before it.
	 */
	public static String readStream(DataInputStream din, Charset charset) {
		BufferedReader reader =
				new BufferedReader(new InputStreamReader(din, charset));

		StringBuilder stringBuilder = new StringBuilder(1024);
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		}
		catch (IOException e) {
			System.out.println("Failed to read from Stream");
			e.printStackTrace();
		}
		finally {
		  try {
			reader.close();
		  }
		  catch (IOException e) {
			System.out.println("Failed to close Streams");
			e.printStackTrace();
		  }
		}
		return stringBuilder.toString();
	}

	/**
	 * success records whether the root shell ran and was read; dataSaverOn has meaning only when
	 * success is true.
	 */
	public final class RootCheckResult {
		public Boolean success;
		public Boolean dataSaverOn;

		public RootCheckResult(boolean b, boolean b2) {
			this.success = b;
			this.dataSaverOn = b2;
		}
	}

	/**
	 * doInBackground runs the shell on a worker thread, and onPostExecute applies the result to
	 * the tile on the main thread.
	 */
	public final class RootCheckTask extends AsyncTask {

		@Override
		public final Object doInBackground(Object[] objects) {
			Process process;

			String result;
			RootCheckResult rootCheckResult;

			try {
				process = Runtime.getRuntime().exec("su");

				DataOutputStream os = new DataOutputStream(process.getOutputStream());
				DataInputStream is = new DataInputStream(process.getInputStream());

				// The command is followed by exit, so the shell ends and waitFor can return.
				os.writeBytes("cmd netpolicy get restrict-background \n");
				os.flush();
				os.writeBytes("exit\n");
				os.flush();
				process.waitFor();

				result = readStream(is, Charset.defaultCharset());

				// Any output containing "enabled" counts as data saver on, and any other output
				// counts as off.
				if (result.contains("enabled")) {
					rootCheckResult = new RootCheckResult(true, true); //successful, datasaver is on
				} else {
					rootCheckResult = new RootCheckResult(true, false); //successful, datasaver is off
				}
			} catch (IOException ie) {
				// An IOException, for example when su cannot be started, is reported as a failed
				// check.
				rootCheckResult = new RootCheckResult(false, false); //unsuccessful, datasaver off
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("QT_DataSaver_Check", "root broadcast error 2");
				rootCheckResult = new RootCheckResult(false, false);
			}

			return rootCheckResult;
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute(result);

			RootCheckResult rootCheckResult = (RootCheckResult) result;
			// A failed check shows the -66 root error; a successful one shows on or off.
			if (rootCheckResult.success) {
				//root success actions here
				try {
					if (rootCheckResult.dataSaverOn) {
						updateDataSaverTile(1);
					} else {
						updateDataSaverTile(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//we have an ERROR
				updateDataSaverTile(-66);
			}
		}
	}
}
