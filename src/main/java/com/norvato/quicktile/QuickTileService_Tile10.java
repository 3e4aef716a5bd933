/*
 * Drives one configurable Quick Settings tile (key 10) that steps through stored cycle entries,
 * each showing either a fixed label and icon or a live device status. When the tile starts
 * listening, the current cycle index from preferences selects a row from the cycle content
 * provider. A linked row registers the shared statusReceiver so that wifi, ringer, location,
 * battery or data-saver changes redraw the tile, while an unlinked row just sets its name and
 * icon. A click records the cycle being run, advances the index, re-renders the tile and launches
 * QuickTileRun. Data-saver state is read through a root shell in a background task whose result
 * redraws the tile.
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
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.TileStatusProvider;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.DelayedStatusRunnableTile10;
import app.quicktile.ui.QuickTileSetupActivity;

import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The tile service's fields are shared across callbacks: onStartListening fills cycleLinked and
 * updateDelay, and onClick reads them right after it re-renders.
 */
public class QuickTileService_Tile10 extends TileService {
    /**
     * Reassigned from the default shared preferences in onStartListening, onClick and
     * launchQuickTileRun. The receiver and checkDataSaverState read it, so those paths depend on
     * onStartListening having run first.
     */
    public SharedPreferences preferences;
    /**
     * Opened in onCreate and closed in onDestroy. onClick uses it to count this tile's cycle
     * entries.
     */
    public QuickTileDbAdapter cycleDatabase;
    public String logTag = "QuickTileService";


    /**
     * Status kind of the current cycle row: 0 means a plain label and icon, 1 wifi, 2 ringer, 3
     * location, 4 battery, 5 sync, 6 data saver. If the query returns no row, it keeps the value
     * from the last row read.
     */
    public int cycleLinked;
    /**
     * Delay handed to the delayed status thread in onClick. It is only 1000 for the sync kind (5)
     * and 0 for every other kind.
     */
    public int updateDelay;
    public TileStatusProvider statusProvider;

    @Override
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Index of the cycle entry to show, starting at 1. onClick advances it and wraps it under
        // the same key.
        int cycleIndex = preferences.getInt("QT_TileCycle9", 1);

        //---- read current cycle entry of this tile ---//
        Uri.Builder builder = QuickTile_DBProvider.cycleUri.buildUpon();
        builder.appendQueryParameter("TILE_KEY", String.valueOf(10));
        builder.appendQueryParameter("CYCLE", String.valueOf(cycleIndex));

        Uri uri = builder.build();
        final String[] columns = {"cycle_tile_key", "cycle_name", "cycle_icon", "cycle_icon_color", "cycle_linked"};
        // loadInBackground runs the query synchronously on the calling thread and returns the
        // cursor directly. No loader manager is involved.
        Cursor cursor = new CursorLoader(getBaseContext(), uri, columns, null, null, null).loadInBackground();

        // update tile depending on the current cycle entry //
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
            String icon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
            String iconColor = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
            cycleLinked = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));

            // Any positive link value takes the live-status path. The provider's map supplies the
            // keys "status", "name", "rssi" and "modus" used below.
            if (cycleLinked > 0) {
                HashMap<String, String> tileStatusLinkedResult = statusProvider.getStatus(cycleLinked);

                // Placeholder filter. Every handled case replaces it before registering, and
                // values above 6 register nothing.
                IntentFilter statusIntentFilter = new IntentFilter("ERROR");

                switch (cycleLinked) {
                    case 1:
                        updateDelay = 0;
                        statusIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        statusIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                        statusIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        updateWifiTile(tileStatusLinkedResult.get("status"), tileStatusLinkedResult.get("name"), tileStatusLinkedResult.get("rssi"));
                        registerReceiver(statusReceiver, statusIntentFilter);
                        break;

                    case 2:
                        updateDelay = 0;
                        statusIntentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                        // The provider returns the status as a string, so it is parsed back into
                        // the ringer-mode int.
                        updateRingerTile(Integer.valueOf(tileStatusLinkedResult.get("status")));
                        registerReceiver(statusReceiver, statusIntentFilter);
                        break;

                    case 3:
                        updateDelay = 0;
                        statusIntentFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                        updateLocationTile(Integer.valueOf(tileStatusLinkedResult.get("status")));
                        registerReceiver(statusReceiver, statusIntentFilter);
                        break;

                    case 4:
                        updateDelay = 0;
                        // No immediate draw is needed here. ACTION_BATTERY_CHANGED is a sticky
                        // broadcast, so registering hands the last battery intent straight to
                        // statusReceiver, which draws the tile.
                        statusIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        registerReceiver(statusReceiver, statusIntentFilter);
                        break;

                    case 5:
                        // Sync registers no receiver. It is drawn once here, and onClick uses the
                        // 1000 ms delay to refresh it later on a separate thread.
                        updateDelay = 1000;
                        updateSyncTile(Integer.valueOf(tileStatusLinkedResult.get("status")));
                        break;

                    case 6:
                        updateDelay = 0;
                        statusIntentFilter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                        // Starts a root check (or shows the root-error tile) instead of reading
                        // the state from the provider map.
                        checkDataSaverState();
                        registerReceiver(statusReceiver, statusIntentFilter);
                        break;

                }

                Log.e(logTag, "modus: " + tileStatusLinkedResult.get("modus") + " status: " + tileStatusLinkedResult.get("status"));

            } else {
                // no status text to display, so just update tile with script name and icon
                if (icon != null) {
                    updateDelay = 0;
                    // getIdentifier with null type and package resolves only a fully qualified
                    // "package:type/name" string. Any other string returns 0, which falls back to
                    // the default tile icon.
                    int icon_resId = getResources().getIdentifier(icon, null, null);
                    if (icon_resId == 0) {
                        icon_resId = R.drawable.quicktile_icon10;
                    }

                    Tile t = getQsTile();
                    if (t != null) {
                        Icon newIcon;
                        // An icon string prefixed "txt#" holds text, not a resource name. For
                        // example, "txt#AB" renders "AB" into a bitmap, and these text icons leave
                        // the tile state unchanged.
                        if (icon.startsWith("txt#")) {
                            QuickTileSetupActivity qts = new QuickTileSetupActivity(getBaseContext());
                            String iconText = icon.substring(4);
                            Bitmap b = qts.renderEmojiBitmap(iconText);
                            newIcon = Icon.createWithBitmap(b);
                        } else {
                            newIcon = Icon.createWithResource(getBaseContext(), icon_resId);
                            //----- white icon color ---> mark tile as active
                            t.setState(iconColor.equals("ffffffff") ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                        }
                        t.setLabel(name);
                        t.setIcon(newIcon);
                        t.setContentDescription(name);
                        t.updateTile();
                    }
                }
            }
        }
        // The cursor is closed on both paths, including when it held no row.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * One receiver serves every linked kind. It dispatches on the intent action, so only the
     * actions registered in onStartListening ever reach it.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                //-- wifi state changed - call updateWifiTile
                String name = "";
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Wifi changes are applied only for wifi-type network info. Other network types
                // leave the tile as it is.
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        int newRssi = 0;
                        WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (wifiInfo != null) {
                            name = wifiInfo.getSSID();
                            newRssi = wifiInfo.getRssi();
                        }
                        // RSSI stays 0 and the name stays empty when the intent carries no
                        // WifiInfo.
                        updateWifiTile(detailedState.toString(), name, String.valueOf(newRssi));
                    } else {
                        updateWifiTile(detailedState.toString(), name, String.valueOf(0));
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // RSSI and supplicant changes carry no complete state, so the provider is asked
                // again with kind 1.
                HashMap<String, String> newWifiRssi = statusProvider.getStatus(1);
                updateWifiTile(newWifiRssi.get("status"), newWifiRssi.get("name"), newWifiRssi.get("rssi"));

            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra gives -1, which matches no ringer case, so the tile falls back
                // to the default icon and the label "QuickTile 10".
                int ringMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                updateRingerTile(ringMode);
            } else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                HashMap<String, String> newLocationMode = statusProvider.getStatus(3);
                updateLocationTile(Integer.valueOf(newLocationMode.get("status")));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                int iconId = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, R.drawable.ic_battery_alert_black_24dp);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 100);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Level is scaled to a percentage in float. For example, level 57 with scale 100
                // gives 0.57 × 100 = 57, and level 150 with scale 200 gives 75.
                int percentage = (int) (((float) level / (float) scale) * 100.0f);

                //------- define tile for battery state update ----//
                Tile myTile;
                myTile = getQsTile();

                //---- get temperature in configured format ---//
                float tempC = ((float) temperature) / 10.0f;
                String tempString = tempC + "°C";
                if (preferences.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    // For example, 31.5 °C gives 32 + 31.5 × 1.8 = 88.7, formatted with Locale.US
                    // so it always shows "88.7°F" with a dot.
                    float tempF = 32.0f + tempC * (9.0f / 5.0f);
                    tempString = String.format(Locale.US, "%.1f", tempF) + "°F";
                }

                if (myTile != null) {
                    String body = UnitFormatter.format(voltage, "mV");
                    Icon batteryIcon;
                    // The percentage-only mode puts the large percentage text in the icon and
                    // moves voltage and temperature into the label. Otherwise the label carries
                    // only the formatted voltage.
                    if (preferences.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        batteryIcon = Icon.createWithBitmap(createTextBitmap(percentage + " %", 255));
                        body = voltage + "mV " + tempString;

                    } else {
                        String percentText = UnitFormatter.format(percentage, " %");
                        Drawable drawable = getDrawable(iconId);

                        Paint textPaint_bat_perc;
                        textPaint_bat_perc = PaintFactory.create(Color.WHITE, 255);
                        textPaint_bat_perc.setTextAlign(Paint.Align.RIGHT);
                        textPaint_bat_perc.setFakeBoldText(true);
                        textPaint_bat_perc.setTextSize(28);

                        Paint textPaint_temp = new Paint();
                        textPaint_temp.setColor(Color.WHITE);
                        textPaint_temp.setAlpha(127);
                        PaintStyler.applyTextStyle(textPaint_temp, Paint.Align.RIGHT, true, 24f);

                        // The icon is a 120×55 canvas. The percentage is right-aligned with its
                        // baseline at 27 (55 / 2 in integer division), the dimmer temperature is
                        // right-aligned with its baseline at 55, and the battery drawable occupies
                        // the left 26 pixels.
                        Bitmap bm = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);

                        canvas.drawText("" + percentText, canvas.getWidth(), canvas.getHeight() / 2, textPaint_bat_perc);
                        canvas.drawText("" + tempString, canvas.getWidth(), canvas.getHeight(), textPaint_temp);

                        drawable.setBounds(0, 0, 26, 55);
                        drawable.draw(canvas);

                        batteryIcon = Icon.createWithBitmap(bm);
                    }

                    //----- update battery tile ----//
                    TileHelper.configureTile(myTile, body, body, batteryIcon, Tile.STATE_ACTIVE);
                }

            } else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {

                checkDataSaverState();

            } else {
                Log.e(logTag, "unknown intent for receiver:" + intent.toUri(0));
            }
        }
    };

    /**
     * Renders white, centred text on a 120×60 bitmap with its baseline at y = 48. Battery
     * percentages and the "..." placeholder use it.
     */
    public static Bitmap createTextBitmap(String text, int alpha) {
        Paint textPaint_bat_perc = new Paint();
        textPaint_bat_perc.setColor(Color.WHITE);
        textPaint_bat_perc.setAlpha(alpha);
        textPaint_bat_perc.setElegantTextHeight(true);
        PaintStyler.applyTextStyle(textPaint_bat_perc, Paint.Align.CENTER, true, 56f);
        // Only the exact string "100 %" drops from size 56 to 44. Every other string keeps 56.
        if (text.equals("100 %")) {
            textPaint_bat_perc.setTextSize(44);
        }

        Bitmap bm = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawText("" + text, canvas.getWidth() / 2, 48, textPaint_bat_perc);

        return bm;
    }


    /**
     * Draws overlay text right-aligned with its bottom-right baseline, then draws the drawable
     * over the whole canvas. Because the drawable is drawn after the text, its pixels cover any
     * overlapping text. The bitmap takes the drawable's intrinsic size.
     */
    public final Bitmap createIconBitmap(int drawableId, int textSize, int alpha, String overlayText) {

        Drawable drawable = getDrawable(drawableId);

        Paint textPaint_bat_perc;
        textPaint_bat_perc = PaintFactory.create(Color.WHITE, alpha);
        textPaint_bat_perc.setTextAlign(Paint.Align.RIGHT);
        textPaint_bat_perc.setFakeBoldText(true);
        textPaint_bat_perc.setTextSize(textSize);

        Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        canvas.drawText("" + overlayText, canvas.getWidth(), canvas.getHeight(), textPaint_bat_perc);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bm;

    }

    /**
     * Accepts -66 for a root failure, 0 for off and 1 for on. Any other value keeps the default
     * icon and label and leaves the tile state untouched.
     */
    public final void updateDataSaverTile(Integer status) {
        Tile t = getQsTile();
        if (t != null) {

            Icon newIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon10);
            String tileLabel = "QuickTile 10";

            switch (status) {
                case -66: // 0xFFFFFFBE = root-error
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                    tileLabel = "Root Error";
                    t.setState(Tile.STATE_INACTIVE);
                    break;
                case 0:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    tileLabel = getString(R.string.device_status_label_datasaver_off);
                    t.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                    tileLabel = getString(R.string.device_status_label_data_saver_on);
                    t.setState(Tile.STATE_ACTIVE);
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(t, tileLabel, tileLabel, newIcon);
        }
    }

    public final void updateSyncTile(Integer status) {
        Tile t = getQsTile();
        if (t != null) {

            Icon newIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon10);
            String tileLabel = "QuickTile 10";

            // A status other than 0 or 1 keeps the default icon and label and does not change the
            // state.
            switch (status) {
                case 0:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                    tileLabel = getString(R.string.device_status_label_sync_off);
                    t.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    tileLabel = getString(R.string.device_status_label_sync_on);
                    t.setState(Tile.STATE_ACTIVE);
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(t, tileLabel, tileLabel, newIcon);
        }
    }

    public final void updateRingerTile(int ringMode) {
        Tile t = getQsTile();
        if (t != null) {

            Icon newIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon10);
            String tileLabel = "QuickTile 10";

            switch (ringMode) {
                case AudioManager.RINGER_MODE_NORMAL:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                    tileLabel = getResources().getString(R.string.sp_normal);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                    tileLabel = getResources().getString(R.string.sp_silent);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    tileLabel = getResources().getString(R.string.sp_vibrate);
                    break;
            }
            // The ringer tile is marked active in every mode, including silent and the unmatched
            // fallback.
            TileHelper.configureTile(t, tileLabel, tileLabel, newIcon, Tile.STATE_ACTIVE);
        }
    }

    public final void updateLocationTile(int mode) {
        Tile t = getQsTile();

        if (t != null) {
            Icon newIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon10);
            String tileLabel = "QuickTile 10";
            switch (mode) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_location_off_black_24dp);
                    tileLabel = getResources().getString(R.string.sp_location_mode_off);
                    t.setState(Tile.STATE_INACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    // Sensor-only, battery-saving and high-accuracy all share the location icon.
                    // They differ only by the dimmed digit 1, 2 or 3 drawn in its corner.
                    newIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    tileLabel = getResources().getString(R.string.sp_location_mode_sensors_only);
                    t.setState(Tile.STATE_ACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    newIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    tileLabel = getResources().getString(R.string.sp_location_mode_battery_saving);
                    t.setState(Tile.STATE_ACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    newIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    tileLabel = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    t.setState(Tile.STATE_ACTIVE);
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(t, tileLabel, tileLabel, newIcon);
        }
    }

    public final void updateWifiTile(String status, String name, String rssi) {
        WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        int signalStrength = 0;

        try {
            // An unparsable or null RSSI string becomes 0 through the catch block below.
            signalStrength = Integer.valueOf(rssi);
        } catch (NumberFormatException nfe) {
            signalStrength = 0;
        }

        Tile t = getQsTile();
        if (t != null) {
            Icon newIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon10);

            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {
                // calculateSignalLevel maps the dBm value onto five levels, 0 (weakest) to 4
                // (strongest). Each level picks the matching bar icon.
                switch (WifiManager.calculateSignalLevel(signalStrength, 5)) {
                    case -1:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        name = "QuickTile 10";
                        break;
                    case 0:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        break;
                    case 1:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                        break;
                    case 2:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
                        break;
                    case 3:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                        break;
                    case 4:
                        newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                        break;
                }
                t.setState(Tile.STATE_ACTIVE);

            } else if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                if (wifiManager.isWifiEnabled()) {
                    newIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    t.setState(Tile.STATE_ACTIVE);
                } else {
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    t.setState(Tile.STATE_INACTIVE);
                }
                name = "";

            } else {
                if (wifiManager.isWifiEnabled()) {
                    newIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    t.setState(Tile.STATE_ACTIVE);
                } else {
                    newIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    t.setState(Tile.STATE_INACTIVE);
                }
                name = "";
            }

            // strip the quotes around the SSID
            if (name != null) {
                name = name.replace("\"","");
                t.setLabel(name);
                t.setContentDescription(name);
            }

            t.setIcon(newIcon);
            t.updateTile();
        }
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        // Exceptions are ignored because the receiver is often not registered. This happens for
        // the sync kind, unlinked rows and unknown kinds, and there unregisterReceiver throws
        // IllegalArgumentException.
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onClick() {
        super.onClick();

        //  --- designate execution-list
        ArrayList<String> tileKeys = new ArrayList<String>();
        tileKeys.add(String.valueOf(10));
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The index read here is the cycle currently on the tile. It is stored in the run list
        // before the advance, so QuickTileRun receives the entry the user saw.
        int tileCycleNumber = preferences.getInt("QT_TileCycle9", 1);
        ArrayList<Integer> cycleValues = new ArrayList<Integer>();
        cycleValues.add(Integer.valueOf(tileCycleNumber));
        final SharedPreferences.Editor editor = preferences.edit();
        int max = cycleDatabase.countEntries(4, 10, "cycle_table");
        // The index wraps back to 1 after the last entry. For example, with 3 entries, 2 becomes 3
        // and 3 becomes 1.
        if (tileCycleNumber < max) {
            editor.putInt("QT_TileCycle9", tileCycleNumber + 1);
        } else {
            editor.putInt("QT_TileCycle9", 1);
        }
        // commit writes synchronously, so onStartListening below already reads the advanced index.
        editor.commit();

        // This order matters. Stopping first drops the previous kind's receiver, so starting again
        // registers only the receiver the next entry needs, with no duplicate registration.
        onStopListening(); // unregisters the receiver of the cycle shown so far
        onStartListening();

        if (preferences.getBoolean("quicktile_unlockandfire", false)) {
            // unlockAndRun asks the user to unlock the device first and then runs the launch.
            // Without the preference, the launch happens right away even on the lock screen.
            unlockAndRun(new Runnable() {
                @Override
                public final void run() {
                    launchQuickTileRun(tileKeys, cycleValues);
                }
            });
        } else {
            launchQuickTileRun(tileKeys, cycleValues);
        }

        // cycleLinked now describes the newly shown entry. For sync, the tile shows a dimmed "..."
        // placeholder, and a named thread is started with this service, the delay and the kind.
        if (cycleLinked == 5) {
            int thisUpdateDelay = updateDelay;
            Tile t = getQsTile();
            t.setIcon(Icon.createWithBitmap(createTextBitmap("...", 127)));
            t.setLabel("");
            t.updateTile();
            Runnable myStatusRunnable = new DelayedStatusRunnableTile10(this, thisUpdateDelay, cycleLinked);
            Thread myTileUpdate = new Thread(myStatusRunnable);
            myTileUpdate.setName("myTileUpdateThread");
            myTileUpdate.start();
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
    public final void onCreate() {
        super.onCreate();
        // The database and status provider are created here, before any listening callback uses
        // them. onStartListening and onClick would fail on a null field without this step.
        cycleDatabase = new QuickTileDbAdapter(getBaseContext());
        cycleDatabase.openDatabase();
        statusProvider = new TileStatusProvider(getBaseContext());
        updateDelay = 0;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (cycleDatabase != null) {
            cycleDatabase.close();
        }
    }

    /**
     * Runs the root data-saver query off the main thread. onPostExecute then redraws the tile on
     * the main thread.
     */
    public final class RootCheckTask extends AsyncTask<Integer, Integer, CheckResult> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final CheckResult doInBackground(Integer... integers) {
            CheckResult checkResult = null;
            try {
                // The command and then "exit" are written to the su shell's stdin, and waitFor
                // blocks until the shell ends, so stdout holds the complete reply before it is
                // read.
                Process p = Runtime.getRuntime().exec("su");
                DataOutputStream stdin = new DataOutputStream(p.getOutputStream());
                DataInputStream stdout = new DataInputStream(p.getInputStream());

                String command = "cmd netpolicy get restrict-background ";
                stdin.writeBytes(command + "\n");
                stdin.flush();

                stdin.writeBytes("exit\n");
                stdin.flush();
                p.waitFor();

                String datasaver = readStreamToString(stdout, Charset.defaultCharset());
                // Any reply containing "enabled" counts as data saver on. Every other reply,
                // including an empty one, counts as off.
                if (datasaver.contains("enabled")) {
                    checkResult = new CheckResult(true, true);
                } else {
                    checkResult = new CheckResult(true, false);
                }
            } catch (IOException e) {
                checkResult = new CheckResult(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                checkResult = new CheckResult(false, false);
            }
            return checkResult;
        }

        @Override
        public final void onPostExecute(CheckResult checkResult) {
            super.onPostExecute(checkResult);
            // The Boolean fields are unboxed here, and they are always set by the constructor.
            if (checkResult.success) {
                try {
                    if (checkResult.dataSaverEnabled) {
                        updateDataSaverTile(1);
                    } else {
                        updateDataSaverTile(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateDataSaverTile(-66);

            }
        }
    }

    /**
     * Reads until end of stream and joins the lines with no separator, so the shell reply becomes
     * a single string for the "enabled" test. The builder starts with a capacity of 1024. Closing
     * the reader also closes the wrapped stream, and read or close errors are only printed, so
     * partial output is still returned.
     */
    public static String readStreamToString(DataInputStream stream, Charset encoding) {
        final char[] buffer = new char[1024];
        final StringBuilder out = new StringBuilder(buffer.length);

        final BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream, encoding)
        );
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line);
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

        return out.toString();
    }

    /**
     * The ROOT_CHECK preference gates the su call. When it is off, the tile shows the root-error
     * state immediately, without a background task.
     */
    public final void checkDataSaverState() {
        if (preferences.getBoolean("ROOT_CHECK", false)) {
            RootCheckTask runningTask = new RootCheckTask();
            runningTask.execute();
        } else {
            updateDataSaverTile(-66);
        }
    }

    /**
     * Holds two values: whether the root query ran, and whether the reply reported data saver
     * enabled.
     */
    public final class CheckResult {
        public Boolean success;
        public Boolean dataSaverEnabled;

        public CheckResult(boolean success, boolean dataSaverEnabled) {
            this.success = success;
            this.dataSaverEnabled = dataSaverEnabled;
        }
    }

    /**
     * Starts QuickTileRun in mode 10 with the tile-key list and the cycle list it was given.
     * NEW_TASK is needed because a service starts the activity, and CLEAR_TASK drops any task
     * already present.
     */
    public final void launchQuickTileRun(ArrayList<String> sl, ArrayList<Integer> vl) {
        Intent i = new Intent(this, QuickTileRun.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("QUICKTILERUN_MODE", 10);
        i.putExtra("SCHEME_KEY_LIST", sl);
        i.putExtra("TILE_RUNCYCLE", vl);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // startActivityAndCollapse also closes the Quick Settings panel. Without the fireandclose
        // preference, the panel stays open.
        if (preferences.getBoolean("fireandclose", false)) {
            startActivityAndCollapse(i);
        } else {
            startActivity(i);
        }

    }

}
