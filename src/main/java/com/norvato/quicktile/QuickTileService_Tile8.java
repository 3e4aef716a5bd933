/*
 * Drives one Quick Settings tile that steps through configured cycle steps, one step per tap.
 * onStartListening reads the current step number from shared preferences and loads that step's row
 * through a content URI. If the row is linked to a system status, the tile is filled from
 * TileStatusProvider and statusReceiver is registered for the matching broadcasts. Otherwise the
 * tile shows the step's own icon and name. onClick advances and wraps the stored step number,
 * restarts listening so the next step appears, and launches QuickTileRun with this tile's key and
 * the step just run. Data saver status is read through a root shell in an AsyncTask when the
 * ROOT_CHECK preference is on.
 */
package com.norvato.quicktile;

import format.UnitFormatter;
import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.TileStatusProvider;
import app.quicktile.ui.Tile8StatusRunnable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class QuickTileService_Tile8 extends TileService{

    public static final int zero = 0;
    /***
     * LogHelper
     */
    public String logTag = "QuickTileService";
    /**
     * Assigned in onStartListening, onClick and launchQuickTileRun. statusReceiver and
     * refreshDataSaverTile read it without a null check, so they rely on onStartListening having
     * run first.
     */
    public SharedPreferences prefs;
    /**
     * Opened in onCreate and closed in onDestroy. Its only use here is counting cycle entries in
     * onClick to decide where the step number wraps.
     */
    public QuickTileDbAdapter cycleDb;
    /**
     * Created in onCreate. getStatus(n) returns a map whose "status", "name", "rssi" and "modus"
     * keys are read here, with n being the same link code stored in cycleLinked.
     */
    public TileStatusProvider statusProvider;
    /**
     * Set for each link type in onStartListening: 1000 for sync (code 5) and 0 for every other
     * code. onClick hands it to Tile8StatusRunnable.
     */
    public int updateDelay;
    /**
     * Link code of the step last loaded from the cycle_linked column, where 0 or less means
     * unlinked. The switch comments give 1 Wi-Fi, 2 ringer, 3 location, 4 battery, 5 sync and 6
     * data saver. It keeps its previous value when the query returns no row.
     */
    public int cycleLinked;
    /***
     * Convert A Text String To An Icon
     */
    public static Bitmap createTextBitmap(String readRssi, int textAlpha) {
        // create a blank paint
        Paint paint = new Paint();
        // White text whose alpha is given in the 0 to 255 range: callers pass 255 for the battery
        // percentage and 127 for the "..." placeholder shown while sync refreshes.
        paint.setColor(Color.WHITE);
        paint.setAlpha(textAlpha);
        paint.setElegantTextHeight(true);
        // Text starts at 56f through PaintStyler. Only the exact string "100 %" is shrunk to 44f,
        // so "99 %" keeps the larger size.
        PaintStyler.applyTextStyle(paint, Paint.Align.CENTER, true, 56f);

        if (readRssi.equals("100 %"))       // Decrease Text Size When String Gets Longer
        {
            paint.setTextSize(44f);
        }
        // create a blank bitmap
        Bitmap tileBitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas tileCanvas = new Canvas(tileBitmap);
        // With centre alignment, x = 120 / 2 = 60 is the middle of the text, and y = 48 is the
        // baseline inside the 60 px high bitmap, leaving 12 px below for descenders.
        tileCanvas.drawText(readRssi, (tileCanvas.getWidth() / 2), 48, paint);

        return tileBitmap;
    }

    /***
     * Convert A Drawable Resource Icon With Text
     */
    public final Bitmap drawIconWithText(int iconId, int textSize, int iconAlpha, String readRssi) {
        // get Drawable obtained from resource file
        Drawable tileDrawable = getDrawable(iconId);

        // create a blank paint
        Paint paint = PaintFactory.create(Color.WHITE, iconAlpha);
        // Right alignment combined with x equal to the canvas width puts the text's right edge on
        // the bitmap's right edge, a corner badge under the icon.
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        paint.setTextSize(textSize);

        // create a blank bitmap having width and height
        Bitmap tileBitmap = Bitmap.createBitmap(tileDrawable.getIntrinsicWidth(),
                tileDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap takes the drawable's intrinsic size, so the badge sits in the same corner
        // whatever icon id is passed.
        Canvas tileCanvas = new Canvas(tileBitmap);

        // draw text at the bottom right of the canvas
        tileCanvas.drawText(readRssi, tileCanvas.getWidth(), tileCanvas.getHeight(), paint);
        // Text is drawn first and the drawable afterwards, so where the two overlap the icon
        // covers the text.
        tileDrawable.setBounds(0, 0, tileCanvas.getWidth(), tileCanvas.getHeight());
        tileDrawable.draw(tileCanvas);

        return tileBitmap;
    }

    /**
     * Listen for Intents to Update Tile
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Runs on the main thread for every registered action and redraws the tile through the
        // matching set method. Which actions arrive depends on the filter chosen in
        // onStartListening for the current linked step.
        public final void onReceive(Context context, Intent i) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(i.getAction())) {
                NetworkInfo networkInfo;
                NetworkInfo.DetailedState detailedSt;
                String name = "";
                int rssi = 0;
                // NETWORK_STATE_CHANGED_ACTION carries the NetworkInfo, whose detailed state
                // decides between the connected and not-connected branches below.
                networkInfo = i.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                detailedSt = networkInfo.getDetailedState();

                // only handle Wi-Fi connectivity changes
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // When connected, SSID and RSSI come from EXTRA_WIFI_INFO. If that extra is
                    // absent, name stays "" and rssi stays 0, and the tile still receives the
                    // CONNECTED status.
                    if (NetworkInfo.DetailedState.CONNECTED == detailedSt) {
                        WifiInfo wifiInfo = i.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (wifiInfo != null) {
                            name = wifiInfo.getSSID();
                            rssi = wifiInfo.getRssi();

                        }
                        // detailedSt.toString() yields the enum constant name, such as
                        // "CONNECTED", which is what setWifiTile compares against.
                        setWifiTile(detailedSt.toString(), name, String.valueOf(rssi));
                    } else
                        setWifiTile(detailedSt.toString(), name, String.valueOf(0));
                }

           /*
            Status Change
           */
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(i.getAction())
                    || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(i.getAction())) {
                // RSSI and supplicant broadcasts are not read for details. The whole Wi-Fi state
                // is re-read from the provider with code 1, the same code used for a Wi-Fi linked
                // step.
                HashMap<String, String> statusMapUpdate = statusProvider.getStatus(1); // always ssid data
                setWifiTile(statusMapUpdate.get("status"), statusMapUpdate.get("name"), statusMapUpdate.get("rssi"));
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(i.getAction())) {
                // Falls back to -1 when the extra is missing. setRingerTile shows its default icon
                // and label for anything other than 0, 1 or 2.
                int ringmodus = i.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                setRingerTile(ringmodus);
            } else if (LocationManager.MODE_CHANGED_ACTION.equals(i.getAction())) {
                HashMap<String, String> statusMapLocation = statusProvider.getStatus(3);
                // Integer.valueOf throws NumberFormatException if the map's "status" is null or
                // not a number.
                setLocationTile(Integer.valueOf(statusMapLocation.get("status")));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(i.getAction())) {
                BatteryManager mBatteryManager =
                        (BatteryManager) getBaseContext().getSystemService(Context.BATTERY_SERVICE);
                // The extra holds a resource id for a small battery icon, and the app's own alert
                // icon is the fallback when the extra is missing.
                int mIcon = i.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, R.drawable.ic_battery_alert_black_24dp);
                int mLevel = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int mScale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                @SuppressWarnings("unused")
                        int mStatus = i.getIntExtra(BatteryManager.EXTRA_STATUS, 100);
                int mTemp = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int mVoltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Float division before scaling avoids integer truncation to 0. For example, level
                // 45 with scale 50 gives 0.9 × 100 = 90, and level 199 with scale 200 gives 99.5,
                // cast down to 99.
                int mPercent = (int) ((float) mLevel / (float) mScale * 100);
                Tile updateTile = getQsTile();

                // The temperature extra is in tenths of a degree Celsius, so 312 becomes 31.2f and
                // the label "31.2°C".
                float mTempFloat = (float) mTemp / 10;
                String mTempCelsius = mTempFloat + "\u00B0C";
                String successLabel = mTempCelsius;        //set default label to celsius
                if (prefs.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    // For example, 31.2 × 1.8 + 32 = 88.16, formatted as "88.2°F". Locale.US keeps
                    // a dot as the decimal separator whatever the device language.
                    float mTempFahrenheit = (mTempFloat * 1.8f) + 32;
                    successLabel = String.format(Locale.US, "%.1f", mTempFahrenheit) + "\u00B0F";
                }
                // check if tile is not null and configure it
                if (updateTile != null) {
                    String mVoltageVolt = UnitFormatter.format(mVoltage, "mV");
                    // The formatted voltage is the default text, and TileHelper.configureTile
                    // receives it in both its label and description arguments.
                    String contentDescription = mVoltageVolt;
                    Icon tileIcon;
                    /* Show Only Percentage in tile */
                    if (prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        // Percentage-only mode draws, for example, "57 %" as a full-opacity text
                        // icon. Voltage and temperature move into the text instead, such as
                        // "4123mV 31.2°C".
                        tileIcon = Icon.createWithBitmap(createTextBitmap(mPercent + " %", 255));
                        contentDescription = mVoltage + "mV " + successLabel;
                    } else {
                        // show percentage and temperature in the tile icon
                        String tilePercent = UnitFormatter.format(mPercent, " %");

                        // getDrawable resolves mIcon in this service's context, so the id from the
                        // broadcast must exist in the resources reachable from here.
                        Drawable tileDrawable = getDrawable(mIcon);
                        Paint percentPaint = PaintFactory.create(Color.WHITE, 255);
                        percentPaint.setTextAlign(Paint.Align.RIGHT);
                        percentPaint.setFakeBoldText(true);
                        percentPaint.setTextSize(28);
                        Paint tempPaint = new Paint();
                        tempPaint.setColor(Color.WHITE);
                        tempPaint.setAlpha(127);
                        PaintStyler.applyTextStyle(tempPaint, Paint.Align.RIGHT, true, 24f);
                        // Layout on 120×55: percentage right-aligned with its baseline at 55 / 2 =
                        // 27 (integer division), and temperature at half alpha with its baseline
                        // at the bottom edge, 55.
                        Bitmap tileBitmap = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        Canvas tileCanvas = new Canvas(tileBitmap);
                        tileCanvas.drawText(tilePercent, tileCanvas.getWidth(), tileCanvas.getHeight() / 2, percentPaint);
                        tileCanvas.drawText(successLabel, tileCanvas.getWidth(), tileCanvas.getHeight(), tempPaint);
                        // The battery drawable is squeezed into a 26×55 strip on the left, clear
                        // of the right-aligned text.
                        tileDrawable.setBounds(0, 0, 26 , 55);
                        tileDrawable.draw(tileCanvas);
                        tileIcon = Icon.createWithBitmap(tileBitmap);
                    }
                    // A battery tile is always shown as active, whatever the charge.
                    TileHelper.configureTile(updateTile, contentDescription, contentDescription, tileIcon, Tile.STATE_ACTIVE);
                }
            }   else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(i.getAction())) {
                // Depending on ROOT_CHECK, this either starts the asynchronous root query or
                // immediately shows the error tile.
                refreshDataSaverTile();
            }
            else {
                // Logs the full intent URI of any action not matched above.
                Log.e(logTag, "unknown intent for receiver:" + i.toUri(0));
            }
        }
    };


    /**
     * Tile Methods
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        cycleDb = new QuickTileDbAdapter(getBaseContext());
        // The database stays open for the service's lifetime; onDestroy closes it.
        cycleDb.openDatabase();
        statusProvider = new TileStatusProvider(getBaseContext());
        // Starts at 0 until a linked step sets it in onStartListening.
        updateDelay = 0;
    }

    @Override
    public final IBinder onBind(Intent i) {
        return super.onBind(i);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy may run without the adapter having been created.
        if (cycleDb != null)
            cycleDb.close();
    }

    // unregister receivers
    @Override
    public final void onStopListening() {
        super.onStopListening();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as for sync (5) or unlinked steps, or on a second call. The exception is swallowed so
        // onClick can always call this before onStartListening.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception ignored) {
        }

    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public final void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();

        IntentFilter filter = new IntentFilter("ERROR");
        // First place prefs is set; the receiver and refreshDataSaverTile depend on it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Step numbers start at 1. onClick writes this key after each tap.
        int runcycle = prefs.getInt("QT_TileCycle7", 1);       //Defaults to cycle 1
        // The query selects this tile's rows through query parameters, for example
        // TILE_KEY=8&CYCLE=2 for the second step.
        Uri cycleDbUri = QuickTile_DBProvider.cycleUri.buildUpon()
                .appendQueryParameter("TILE_KEY", String.valueOf(8))
                .appendQueryParameter("CYCLE", String.valueOf(runcycle)).build();

        String[] projection = {"cycle_tile_key", "cycle_name",
                "cycle_icon", "cycle_icon_color", "cycle_linked"};

        CursorLoader cursorLoader = new CursorLoader(getBaseContext(), cycleDbUri, projection, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread, here the service's
        // main thread.
        Cursor cursor = cursorLoader.loadInBackground();
        // Only the first row is used. With no row, or a null cursor, the tile and cycleLinked keep
        // their previous values.
        if (cursor != null && cursor.moveToFirst()) {
            String cyclename = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
            String cycleicon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
            String iconcolor = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
            cycleLinked = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));


            // Dynamic Tile Status
            // check if this cycle step is linked
            if (cycleLinked > 0) {
                // The current status is read before the switch so the tile is drawn once at once,
                // before any broadcast arrives.
                final HashMap<String, String> statusMap = statusProvider.getStatus(cycleLinked);
                switch (cycleLinked) {
                    case 1:                                  // Wifi Changed
                        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        updateDelay = 0;
                        setWifiTile(statusMap.get("status"), statusMap.get("name"), statusMap.get("rssi"));
                        // Drawn first, then registered, so the tile is correct even if no
                        // broadcast follows.
                        registerReceiver(statusReceiver, wifiFilter);
                        break;

                    case 3:            // Location Mode Changed
                        IntentFilter locationFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                        updateDelay = 0;
                        setLocationTile(Integer.valueOf(statusMap.get("status")));
                        registerReceiver(statusReceiver, locationFilter);
                        break;

                    case 2:            // Ringer Mode Changed
                        IntentFilter ringFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                        updateDelay = 0;
                        setRingerTile(Integer.valueOf(statusMap.get("status")));
                        registerReceiver(statusReceiver, ringFilter);
                        break;

                    // Sync has no receiver, so the tile only refreshes through the background
                    // runnable started in onClick; updateDelay sets its wait.
                    case 5:                // Sync has no broadcast Receiver
                        updateDelay = 1000;
                        setSyncTile(Integer.valueOf(statusMap.get("status")));
                        break;

                    case 4:            // Battery Changed
                        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        updateDelay = 0;
                        // No immediate draw here: ACTION_BATTERY_CHANGED is a sticky broadcast, so
                        // registering delivers the last battery intent to the receiver right away.
                        registerReceiver(statusReceiver, batteryFilter);
                        break;
                    case 6:                // Data Saver Changed
                        IntentFilter dataSaverFilter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                        updateDelay = 0;
                        // Data saver is drawn through refreshDataSaverTile, which may finish later
                        // on the AsyncTask, rather than from statusMap.
                        refreshDataSaverTile();
                        registerReceiver(statusReceiver, dataSaverFilter);
                        break;
                }
                // Logged at error level on every linked load, including link codes the switch does
                // not handle.
                Log.e(logTag, "modus: " + statusMap.get("modus") + " status: " + statusMap.get("status"));
            } else if (cycleicon != null) {
                updateDelay = 0;
                // Unlinked cycle: show its own icon and label.
                int iconId = getResources().getIdentifier(cycleicon, null, null);
                // deal with unknown icon types (icons removed from resource, etc.),
                // fall back to the default tile icon if no matching ID found to prevent crashing
                if (iconId == Resources.ID_NULL) {
                    // getIdentifier returns 0 for a name it cannot resolve, so a stale stored icon
                    // name falls back to this tile's default icon.
                    iconId = R.drawable.quicktile_icon8;
                }
                // For resource icons, the stored colour sets the state: exactly "ffffffff" gives
                // active and any other value inactive. Emoji icons leave the state unchanged.
                Tile updateTile = getQsTile();
                if (updateTile != null) {
                    Icon otherIcon;
                    // if this is a drawable text (emoji) icon
                    if (cycleicon.startsWith("txt#")) {
                        // trim txt# prefix off icon string and pass it to renderEmojiBitmap()
                        QuickTileSetupActivity buildIcon = new QuickTileSetupActivity(getBaseContext());
                        // The "txt#" prefix marks a text icon: substring(4) drops those four
                        // characters, so "txt#A" renders "A".
                        Bitmap otherBm = buildIcon.renderEmojiBitmap(cycleicon.substring(4));
                        // create icon from bitmap returned by renderEmojiBitmap()
                        otherIcon = Icon.createWithBitmap(otherBm);
                    } else {
                        // if this is a drawable resource icon
                        // create the icon from id
                        otherIcon = Icon.createWithResource(getBaseContext(), iconId);
                        // set correct state to show enabled/disabled color ui status in the tile
                        if (iconcolor.equals("ffffffff"))
                            updateTile.setState(Tile.STATE_ACTIVE);            // white
                        else
                            updateTile.setState(Tile.STATE_INACTIVE);        // gray
                    }
                    // Label and description both take the step name, and updateTile pushes all
                    // changes to the system UI.
                    updateTile.setLabel(cyclename);
                    updateTile.setIcon(otherIcon);
                    updateTile.setContentDescription(cyclename);
                    updateTile.updateTile();
                }
            }
        }
        if (cursor != null) {
            // Closed after the row is read, whether or not it held a usable step.
            cursor.close();
        }
    }

    /**
     * Dynamic Tile Set State
     */
    public final void setSyncTile(Integer syncStatus) {
        int stateSync;
        Icon updateIcon;
        String labelText;
        String contentDescription;
        Tile updateTile = getQsTile();

        if (updateTile != null) {
            // Placeholder icon; every switch branch replaces it.
            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);

            // 0 gives inactive with the sync-off icon, and 1 gives active with the sync-on icon.
            // Any other value shows the default icon and "QuickTile 8" and leaves the tile state
            // as it was.
            switch (syncStatus) {
                case 0:
                    stateSync = Tile.STATE_INACTIVE;
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                    labelText = getString(R.string.device_status_label_sync_off);
                    contentDescription = labelText;
                    updateTile.setState(stateSync);
                    break;
                case 1:
                    stateSync = Tile.STATE_ACTIVE;
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    labelText = getString(R.string.device_status_label_sync_on);
                    contentDescription = labelText;
                    updateTile.setState(stateSync);
                    break;
                default:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
                    labelText = "QuickTile 8";
                    contentDescription = labelText;

            }
            // The state has already been set in the switch; the helper receives only label,
            // description and icon.
            TileLabelIconHelper.setTileLabelAndIcon(updateTile, labelText, contentDescription, updateIcon);
        }
    }

    public final void setLocationTile(int locationSetSource) {
        Icon updateIcon;
        String labelText;
        String contentDescription;
        Tile updateTile = getQsTile();
        if (updateTile != null) {
            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
            // Codes 1 to 3 share one location icon and differ only by a half-transparent 24 px
            // badge "1", "2" or "3". Code 0 is the only case that makes the tile inactive, and
            // unknown codes leave the state unchanged.
            switch (locationSetSource) {
                case 0:    //off
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_location_off_black_24dp);
                    labelText = getResources().getString(R.string.sp_location_mode_off);
                    contentDescription = labelText;
                    updateTile.setState(Tile.STATE_INACTIVE);
                    break;

                case 1: // LOCATION_MODE_SENSORS_ONLY
                    updateIcon = Icon.createWithBitmap(drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    labelText = getResources().getString(R.string.sp_location_mode_sensors_only);
                    contentDescription = labelText;
                    updateTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 2: // LOCATION_MODE_BATTERY_SAVING
                    updateIcon = Icon.createWithBitmap(drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    labelText = getResources().getString(R.string.sp_location_mode_battery_saving);
                    contentDescription = labelText;
                    updateTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 3: // LOCATION_MODE_HIGH_ACCURACY
                    updateIcon = Icon.createWithBitmap(drawIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    labelText = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    contentDescription = labelText;
                    updateTile.setState(Tile.STATE_ACTIVE);
                    break;
                default:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
                    labelText = "QuickTile 8";
                    contentDescription = labelText;
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(updateTile, labelText, contentDescription, updateIcon);
        }
    }

    public final void setRingerTile(int ringerSource) {

        Icon updateIcon;
        String labelText;
        String contentDescription;
        Tile updateTile = getQsTile();
        if (updateTile != null) {
            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
            // 0, 1 and 2 are the AudioManager values for silent, vibrate and normal ringer modes.
            switch (ringerSource) {
                case 0:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                    labelText = getResources().getString(R.string.sp_silent);
                    contentDescription = labelText;
                    break;
                case 1:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    labelText = getResources().getString(R.string.sp_vibrate);
                    contentDescription = labelText;
                    break;
                case 2:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                    labelText = getResources().getString(R.string.sp_normal);
                    contentDescription = labelText;
                    break;
                default:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
                    labelText = "QuickTile 8";
                    contentDescription = labelText;
                    break;
            }
            // Ringer tiles are always active, even in silent mode, unlike the sync and location
            // tiles, whose off state is inactive.
            TileHelper.configureTile(updateTile, labelText, contentDescription, updateIcon, Tile.STATE_ACTIVE);
        }
    }

    public final void setWifiTile(String status, String name, String rStr) {
        Icon updateIcon;
        String labelText = name;
        final WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        final Tile updateTile = getQsTile();
        // A null or non-numeric rStr leaves rssi at 0, because the NumberFormatException is
        // ignored.
        int rssi = 0;
        try {
            rssi = Integer.valueOf(rStr);
        } catch (NumberFormatException ignored) {
        }

        if (updateTile != null) {
            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
            // Update icons
            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {
                // Maps dBm onto levels 0 to 4: -55 dBm or stronger gives 4 and -100 or weaker
                // gives 0. An rssi of 0 from a missing value therefore shows full bars.
                int level = WifiManager.calculateSignalLevel(rssi, 5);
                // The else branch is reached only for a negative level. It pairs the empty-bars
                // icon with the default label.
                if (level > -1) {
                    switch (level) {
                        case 0:
                            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                            break;

                        case 1:
                            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                            break;
                        case 2:
                            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);

                            break;

                        case 3:
                            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                            break;

                        case 4:
                            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                            break;
                    }
                } else {
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                    labelText = "QuickTile 8";
                }
                // Connected is always active; the label keeps the SSID passed in.
                updateTile.setState(Tile.STATE_ACTIVE);
            } else if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                // Disconnected with the radio on shows empty bars plus a "?" badge (40 px, full
                // opacity) as active. With the radio off it shows the off icon as inactive. The
                // label is cleared in both cases.
                if (wifiManager.isWifiEnabled()) {
                    updateIcon = Icon.createWithBitmap(drawIconWithText(
                            R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    updateTile.setState(Tile.STATE_ACTIVE);
                } else {
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    updateTile.setState(Tile.STATE_INACTIVE);
                }
                labelText = "";
            } else {
                // Any other state string, such as "CONNECTING", "OBTAINING_IPADDR" or null, is
                // drawn the same way as disconnected.
                if (wifiManager.isWifiEnabled()) {
                    updateIcon = Icon.createWithBitmap(drawIconWithText(
                            R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    updateTile.setState(Tile.STATE_ACTIVE);
                } else {
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    updateTile.setState(Tile.STATE_INACTIVE);
                }
                labelText = "";
            }

            // Update Label and ContentDescription
            if (labelText != null) {
                // Strips the double quotes that WifiInfo puts around UTF-8 SSIDs, so "\"MyNet\""
                // becomes MyNet. The label is null only when the passed name is null.
                String unQuoted = labelText.replace("\"", "");
                updateTile.setLabel(unQuoted);
                updateTile.setContentDescription(unQuoted);
            }
            updateTile.setIcon(updateIcon);
            updateTile.updateTile();
        }
    }
    /**
     * Touch You are it!
     */
    @Override
    public final void onClick()
    {
        super.onClick();
        // This tile's key is the only entry passed to QuickTileRun.
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(String.valueOf(8));
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int runcycle = prefs.getInt("QT_TileCycle7", 1);       //Defaults to cycle 1

        // Records the step being run now, before the stored number is advanced below.
        ArrayList<Integer> cycleRun = new ArrayList<>();
        cycleRun.add(runcycle);
        SharedPreferences.Editor editor = prefs.edit();

        // Wraps after the last entry. With a count of 3, step 1 becomes 2, 2 becomes 3, and 3
        // returns to 1. With a count of 0 or less, the step is always reset to 1.
        if (runcycle < cycleDb.countEntries(4,8,"cycle_table"))
        {
            editor.putInt("QT_TileCycle7", runcycle+1);
        }
        else {
            editor.putInt("QT_TileCycle7", 1);
        }
        // commit writes synchronously, so the onStartListening call below already reads the new
        // step number.
        editor.commit();
        onStopListening(); // unregisters the receiver of the cycle shown so far
        // Restarting listening loads the next step and registers the receiver it needs.
        onStartListening();
        // unlockAndRun first asks the user to unlock a locked device, then runs the launch.
        if (prefs.getBoolean("quicktile_unlockandfire",false)) {
            // start runnable inside unlockAndRun
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    launchQuickTileRun(keys, cycleRun);
                }
            });
        } else {
            // regular launch of QuickTile Run Activity
            launchQuickTileRun(keys, cycleRun);
        }
        // update status of tile status to show current if linked to system tile:
        if (cycleLinked == 5)        // Sync updates require a background Thread/Runnable
        {
            // cycleLinked now belongs to the step just loaded by onStartListening, so this refresh
            // applies when the next step is a sync step. The values are copied to locals before
            // being handed to the thread.
            int updateDelay = this.updateDelay;
            int mCycleLinked = cycleLinked;
            Tile updateTile = getQsTile();

            // Shows a half-transparent "..." placeholder until the runnable redraws the sync
            // status.
            Icon tileIcon = Icon.createWithBitmap(createTextBitmap("...", 127));
            updateTile.setIcon(tileIcon);
            updateTile.setLabel("");
            updateTile.updateTile();

            // Start a new thread to update the tile status
            Tile8StatusRunnable statusRunnable = new Tile8StatusRunnable(this, updateDelay, mCycleLinked);
            // A plain thread is used so the wait set by updateDelay does not block the main
            // thread.
            Thread statusRunThread = new Thread(statusRunnable);
            statusRunThread.setName("myTileUpdateThread");
            statusRunThread.start();
        }
    }

    /**
     * Launch QuickTileRun Activity
     */
    public final void launchQuickTileRun(ArrayList<String> key,ArrayList<Integer> runCycle) {
        Intent runService = new Intent(this,QuickTileRun.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK replaces
        // any existing task for that activity with a fresh one.
        runService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both ArrayLists are Serializable, so they travel as intent extras.
        runService.putExtra("QUICKTILERUN_MODE", 10);
        runService.putExtra("SCHEME_KEY_LIST", key);
        runService.putExtra("TILE_RUNCYCLE", runCycle);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // With fireandclose set, the Quick Settings panel is collapsed as the activity starts.
        if (prefs.getBoolean("fireandclose",false))
            startActivityAndCollapse(runService);
        else
            startActivity(runService);
    }
    /********************
     * Root Tasks
     *********************/
    public final void refreshDataSaverTile(){
        // check if root privilège checking is enabled
        if (prefs.getBoolean("ROOT_CHECK",false))
        {
            // only check datasaver status in background if root is enabled and try to get root
            new RootCheckTask().execute();
        } else {
            // -66 is the "Root Error" code in setDataSaverTile, so with root checking disabled the
            // tile shows that error.
            setDataSaverTile(-66);
        }
    }

    public final void setDataSaverTile(Integer source)
    {
        int stateDataSaver = Tile.STATE_UNAVAILABLE;
        Icon updateIcon;
        String labelText;
        String contentDescription;
        Tile updateTile = getQsTile();


        if (updateTile != null) {
            updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
            // -66 means the root query failed or is disabled (inactive); 0 means data saver off
            // (inactive); 1 means on (active). Other values show the default icon and label
            // without changing state.
            switch (source) {
                case -66:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                    updateTile.setState(Tile.STATE_INACTIVE);
                    labelText = "Root Error";
                    contentDescription = labelText;
                    break;
                case 0:         //off
                    stateDataSaver = Tile.STATE_INACTIVE;
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    labelText = getString(R.string.device_status_label_datasaver_off);
                    contentDescription = labelText;
                    updateTile.setState(stateDataSaver);
                    break;
                case 1:
                    stateDataSaver = Tile.STATE_ACTIVE;
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                    labelText = getString(R.string.device_status_label_data_saver_on);
                    contentDescription = labelText;
                    updateTile.setState(stateDataSaver);
                    break;
                default:
                    updateIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon8);
                    labelText = "QuickTile 8";
                    contentDescription = labelText;
            }
            TileLabelIconHelper.setTileLabelAndIcon(updateTile, labelText, contentDescription, updateIcon);
        }
    }
    /**
     * doInBackground runs the root shell on a worker thread. onPostExecute then runs on the main
     * thread, where setDataSaverTile touches the tile.
     */
    public final class RootCheckTask extends AsyncTask<Integer, Void, RootCheckResult> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final RootCheckResult doInBackground(Integer... params) {
            try {
                // Starts a root shell, feeds it the netpolicy query followed by exit, waits for
                // the shell to end, and only then reads its whole stdout.
                Process requestSUToken = Runtime.getRuntime().exec("su");      // This makes the ask for Root permission and allow changes
                String command = "cmd netpolicy get restrict-background";
                DataOutputStream stdin = new DataOutputStream(requestSUToken.getOutputStream());
                DataInputStream stdout = new DataInputStream(requestSUToken.getInputStream());
                stdin.writeBytes(command + " \n");
                stdin.flush();
                stdin.writeBytes("exit\n");

                stdin.flush();

                requestSUToken.waitFor();

                String dataSaverStatus = readStream(stdout, Charset.defaultCharset());

                // Any output containing "enabled" counts as on. All other output, even an empty
                // one, is still a successful check reporting off.
                if (dataSaverStatus.contains("enabled")) {
                    return new RootCheckResult(true, true);
                } else {
                    return new RootCheckResult(true, false);
                }

            } catch (IOException e) {
                // IOException, such as when no su binary can be run, is reported as a failed root
                // check.
                return new RootCheckResult(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                return new RootCheckResult(false, false);
            }
        }


        @Override
        public final void onPostExecute(RootCheckResult mResult) {
            super.onPostExecute(mResult);
            // A failed check, for any exception in doInBackground, draws the -66 error tile.
            if (mResult.succeeded) {
                try {
                    if (mResult.enabled) {
                        setDataSaverTile(1);        //active
                    } else {
                        setDataSaverTile(0);        //off
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No Root Privileges
                setDataSaverTile(-66);
            }
        }
    }

 //Object to report result in Root Check
    public final class RootCheckResult {
        /**
         * Boxed fields, but the constructor only takes primitives, so both are non-null after
         * construction.
         */
        public Boolean succeeded;
        public Boolean enabled;

        public RootCheckResult(boolean succeeded, boolean enabled) {
            this.succeeded = succeeded;
            this.enabled = enabled;
        }
    }
    // parse the error stream or the normal output of the process.
    public static String readStream(DataInputStream stream, Charset cs) {
        // Joins all lines without separators, so "a\nb" becomes "ab". On a read error it returns
        // what was read so far, and the finally block always closes the reader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, cs));
        String output;
        // 1024 is only the starting capacity; longer output grows the builder.
        StringBuilder result = new StringBuilder(1024);

        try {
            while ((output = reader.readLine()) != null) {
                result.append(output);
            }
        } catch (IOException e) {
            System.out.println("Failed to read from Stream");
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                System.out.println("Failed to close Streams");
                e.printStackTrace();
            }
        }
        return result.toString();
    }
}
