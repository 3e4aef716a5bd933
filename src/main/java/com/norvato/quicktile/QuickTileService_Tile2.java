/*
 * Runs one quick settings tile, tile key 2, that steps through entries stored in a cycle table.
 * Each click advances a cycle index kept in shared preferences, wrapping to 1 after the entry
 * count from the database adapter. It then re-reads the new entry through a content provider query
 * and launches QuickTileRun with the scheme and cycle lists. An entry whose linked mode is above
 * zero turns the tile into a live status display. Wi-Fi, ringer, location, battery and data saver
 * changes reach one shared receiver, registered in onStartListening and unregistered in
 * onStopListening; data saver state comes from a shell command run through su in an AsyncTask.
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

import app.quicktile.ui.DelayedStatusRunnableTile2;
import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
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
import java.util.List;
import java.util.Locale;

public class QuickTileService_Tile2 extends TileService {

    public static final int NO_FLAG = 0;
    /**
     * Linked mode of the entry currently shown, copied from the cursor in onStartListening;
     * onClick reads it right after re-listening, so it reflects the newly selected entry.
     */
    public int cycleMode;
    /**
     * Passed to DelayedStatusRunnableTile2; onStartListening sets it to 1000 for the sync mode and
     * to 0 for every other mode it handles.
     */
    public int updateDelay;
    public TileStatusProvider statusProvider;
    public String logTag = "QuickTileService";
    /**
     * Opened once in onCreate and closed in onDestroy; onClick uses it to count the entries that
     * bound the cycle index.
     */
    public QuickTileDbAdapter cycleDatabase;
    /**
     * Assigned in onClick, onStartListening and launchQuickTileRun; the receiver and
     * refreshDataSaver only read it, so they rely on onStartListening having run first.
     */
    public SharedPreferences prefs;


    @Override
    public void onStopListening() {
        super.onStopListening();

        // Only modes 1, 2, 3, 4 and 6 register the receiver, so for sync or plain entries nothing
        // is registered and Android throws IllegalArgumentException here, which the catch
        // swallows.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder iBinder = super.onBind(intent);
        return iBinder;
    }

    @Override
    public void onClick() {
        super.onClick();

        List<Integer> cycleList;
        List<String> schemeList;
        int currentCycle;

        // The scheme list carries just this tile's key, 2, as a string.
        schemeList = new ArrayList<>();
        schemeList.add(String.valueOf(2));
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Defaults to 1 when no index has been stored yet, so the first entry is shown.
        currentCycle = prefs.getInt("QT_TileCycle1", 1);
        cycleList = new ArrayList<>();
        // The list holds the index shown before advancing, so QuickTileRun acts on the entry the
        // user saw when tapping, not on the next one.
        cycleList.add(currentCycle);

        SharedPreferences.Editor editor = prefs.edit();
        // Wraps the index: with 3 entries, 1 becomes 2, 2 becomes 3 and 3 goes back to 1.
        if (currentCycle < cycleDatabase.countEntries(4, 2, "cycle_table")) {
            editor.putInt("QT_TileCycle1", currentCycle + 1);
        } else {
            editor.putInt("QT_TileCycle1", 1);
        }

        // commit writes synchronously, so the onStartListening call below already reads the
        // advanced index.
        editor.commit();
        //retrieve new values
        onStopListening(); // unregisters the receiver of the cycle shown so far
        // Re-queries the new entry, repaints the tile and registers the receiver that entry's mode
        // needs.
        this.onStartListening();

        // With this preference set, unlockAndRun asks the user to unlock the device before the
        // runnable launches QuickTileRun.
        if (prefs.getBoolean("quicktile_unlockandfire", false)) {
            final List<Integer> finalCycleList = cycleList;
            final List<String> finalSchemeList = schemeList;
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    // Both casts hold because the lists were created as ArrayList above.
                    launchQuickTileRun((ArrayList<String>) finalSchemeList, (ArrayList<Integer>) finalCycleList);
                }
            });
        } else
            launchQuickTileRun((ArrayList<String>) schemeList, (ArrayList<Integer>) cycleList);

        // sync status is refreshed with a delay after toggling
        if (cycleMode == 5) {

            // The sync tile gets no receiver, so a dimmed "..." placeholder at alpha 127 of 255 is
            // shown until the delayed thread runs.
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithBitmap(createTextBitmap("...", 127)));
            tile.setLabel("");
            tile.updateTile();

            DelayedStatusRunnableTile2 updateRunnable = new DelayedStatusRunnableTile2(this, updateDelay, cycleMode);
            Thread t = new Thread(updateRunnable);
            t.setName("myTileUpdateThread");
            t.start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter must be open before the first onClick, which counts entries through it.
        cycleDatabase = new QuickTileDbAdapter(getBaseContext());
        cycleDatabase.openDatabase();
        statusProvider = new TileStatusProvider(getBaseContext());
        updateDelay = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cycleDatabase != null) cycleDatabase.close();
    }

    @Override
    public void onStartListening() {

        super.onStartListening();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Same key and default as onClick, so both agree on which entry is current.
        int cycleId = prefs.getInt("QT_TileCycle1", 1);

        int tileId = 2;
        // The provider is asked for this tile's row at the current cycle index through the
        // TILE_KEY and CYCLE query parameters.
        Uri.Builder uriBuilder = QuickTile_DBProvider.cycleUri.buildUpon();
        uriBuilder.appendQueryParameter("TILE_KEY", String.valueOf(tileId));
        uriBuilder.appendQueryParameter("CYCLE", String.valueOf(cycleId));

        Uri cycleUri = uriBuilder.build();

        String[] projection = new String[]{"cycle_tile_key",
                "cycle_name",
                "cycle_icon",
                "cycle_icon_color",
                "cycle_linked"};
        CursorLoader cycleLoader = new CursorLoader(this.getBaseContext(), cycleUri, projection, null, null, null);
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread.
        Cursor cycleTileCursor = cycleLoader.loadInBackground();

        // This local shadows the field; the assignment just below copies it so onClick can see it.
        int cycleMode;
        String cycleIcon;
        String cycleIconColor;

        if (cycleTileCursor != null) {
            // With no matching row the tile keeps whatever it showed before.
            if (cycleTileCursor.moveToFirst()) {
                String cycleName = cycleTileCursor.getString(cycleTileCursor.getColumnIndexOrThrow("cycle_name"));
                cycleIcon = cycleTileCursor.getString(cycleTileCursor.getColumnIndexOrThrow("cycle_icon"));
                cycleIconColor = cycleTileCursor.getString(cycleTileCursor.getColumnIndexOrThrow("cycle_icon_color"));
                cycleMode = cycleTileCursor.getInt(cycleTileCursor.getColumnIndexOrThrow("cycle_linked"));
                this.cycleMode = cycleMode;

                // A linked mode above zero selects a live status display; zero means a plain entry
                // with a stored name and icon.
                if (cycleMode > 0) {
                    //is a special icon
                    HashMap<String, String> status = statusProvider.getStatus(cycleMode);

                    IntentFilter filterError = new IntentFilter("ERROR");

                    switch (cycleMode) {
                        case 1:
                            updateDelay = 0;
                            IntentFilter filterWifiRssiWifiStatus = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            filterWifiRssiWifiStatus.addAction(WifiManager.RSSI_CHANGED_ACTION);
                            filterWifiRssiWifiStatus.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                            // The tile is painted from the current status first; the receiver then
                            // keeps it up to date.
                            updateWifiTile(status.get("status"), status.get("name"), status.get("rssi"));

                            registerReceiver(receiver, filterWifiRssiWifiStatus);
                            break;

                        case 2:
                            updateDelay = 0;
                            IntentFilter filterRingerMode = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                            // The status string is parsed as an integer ringer mode.
                            updateRingerTile(Integer.valueOf(status.get("status")));

                            registerReceiver(receiver, filterRingerMode);
                            break;

                        case 3:
                            updateDelay = 0;
                            IntentFilter filterLocationStatus = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                            updateLocationTile(Integer.valueOf(status.get("status")));

                            registerReceiver(receiver, filterLocationStatus);
                            break;

                        // Sync mode registers no receiver; it is refreshed from onClick through
                        // the delayed thread.
                        case 5:
                            updateDelay = 1000;

                            updateSyncTile(Integer.valueOf(status.get("status")));
                            break;

                        case 4:
                            updateDelay = 0;
                            IntentFilter filterBatteryStatus = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last
                            // battery broadcast to the receiver at once, which paints the tile
                            // without a direct update call here.
                            registerReceiver(receiver, filterBatteryStatus);
                            break;

                        case 6:
                            updateDelay = 0;
                            IntentFilter filterDataSaverStatus = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                            // Relies on prefs having been assigned at the top of this method.
                            refreshDataSaver();

                            registerReceiver(receiver, filterDataSaverStatus);
                            break;

                        // Modes above 6 register nothing and leave the tile unchanged.
                        default:
                            break;
                    }

                    Log.e(logTag, "modus: " + status.get("modus") + " status: " + status.get("status"));
                } else {
                    //only plain cycle

                    if (cycleIcon != null) {
                        updateDelay = 0;

                        // With null type and package, getIdentifier needs a fully qualified name
                        // and returns 0 when nothing matches, which selects the fallback icon
                        // below.
                        int resId = getResources().getIdentifier(cycleIcon, null, null);

                        if (resId == 0)
                            resId = R.drawable.quicktile_icon2;

                        Tile tile = getQsTile();

                        if (tile != null) {
                            Icon icon;

                            // A "txt#" prefix means the rest of the string is drawn as an emoji
                            // bitmap and resId is not used.
                            boolean isFontIcon = cycleIcon.startsWith("txt#");

                            if (isFontIcon) {
                                QuickTileSetupActivity setupActivity = new QuickTileSetupActivity(getBaseContext());
                                Bitmap emojiBitmap = setupActivity.renderEmojiBitmap(cycleIcon.substring(4));
                                icon = Icon.createWithBitmap(emojiBitmap);
                            } else {
                                icon = Icon.createWithResource(getBaseContext(), resId);

                                // The colour is compared as a string: only "ffffffff" makes the
                                // tile active, any other value makes it inactive, and emoji icons
                                // leave the state as it was.
                                if (cycleIconColor.equals("ffffffff")) {
                                    tile.setState(Tile.STATE_ACTIVE);
                                } else {
                                    tile.setState(Tile.STATE_INACTIVE);
                                }
                            }

                            tile.setLabel(cycleName);
                            tile.setIcon(icon);
                            tile.setContentDescription(cycleName);
                            tile.updateTile();
                        }
                    }
                }
            }
        }

        // Closed here so the cursor is released on every path, including when no row matched.
        if (cycleTileCursor != null) cycleTileCursor.close();
    }

    //Services Drawing/Toggling-----------------------------------------------------------------------------

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        // One receiver serves every status mode; it tells them apart by intent action, so a single
        // unregister in onStopListening removes it whatever mode registered it.
        @Override
        public void onReceive(Context context, Intent intent) {

            String tileBottomText;
            int tileIconId;
            Icon tileIcon = null;
            int itemWidth;


            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // The network-state broadcast carries the NetworkInfo whose detailed state drives
                // the tile.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();
                String iface = "";
                int signalRssi;

                //only wifi changes
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // The signal strength stays "0" unless the state is CONNECTED.
                    String rssi = "0";
                    if (state == NetworkInfo.DetailedState.CONNECTED) {
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        signalRssi = 0;

                        if (wifiInfo != null) {
                            iface = wifiInfo.getSSID();
                            signalRssi = wifiInfo.getRssi();
                        }

                        rssi = String.valueOf(signalRssi);
                    }

                    // The state's name, such as "CONNECTED", is what updateWifiTile compares
                    // against.
                    updateWifiTile(state.toString(), iface, rssi);
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // These broadcasts carry no full status, so the provider is queried again for mode
                // 1.
                HashMap<String, String> status = statusProvider.getStatus(1);
                updateWifiTile(status.get("status"), status.get("name"), status.get("rssi"));
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra gives -1, which updateRingerTile shows with the app icon and a
                // generic label.
                Integer statusInt = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                updateRingerTile(statusInt);
            } else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                HashMap<String, String> status = statusProvider.getStatus(3);
                updateLocationTile(Integer.valueOf(status.get("status")));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                BatteryManager manager = (BatteryManager) getBaseContext().getSystemService(Context.BATTERY_SERVICE);

                // "icon-small" holds a drawable resource id for the battery; the alert icon is
                // used when the extra is absent.
                tileIconId = intent.getIntExtra("icon-small", R.drawable.ic_battery_alert_black_24dp);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 100);
                int batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Percentage truncates toward zero: level 45 of scale 100 gives 45, level 2 of
                // scale 3 gives 66.
                int batteryPercentage = (int) ((((float) level / (float) scale)) * 100.0f);

                Tile dTile = getQsTile();

                //Convert to Degree Celsius
                float relativeTemperature = batteryTemperature / 10.0f;

                String temperatureString = relativeTemperature + "\u00B0C";
                if (prefs.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    // For example 31.2°C becomes 1.8 × 31.2 + 32 = 88.16, formatted as "88.2°F".
                    float absoluteTemperature = 1.8f * relativeTemperature + 32;
                    temperatureString = String.format(Locale.US, "%.1f", absoluteTemperature) + "\u00B0F";
                }

                if (dTile != null) {
                    String label = UnitFormatter.format(batteryVoltage, "mV");

                    // Percentage-only mode shows the number as a full white text bitmap and moves
                    // voltage and temperature into the label, such as "4200mV 31.2°C".
                    if (prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        //use solid white for countertile
                        tileIcon = Icon.createWithBitmap(createTextBitmap(batteryPercentage + " %", 255));
                        label = batteryVoltage + "mV" + " " + temperatureString;
                    } else {
                        tileBottomText = UnitFormatter.format(batteryPercentage, " %");

                        Drawable bgIcon = getDrawable(tileIconId);

                        float mTextSize = 28.0f;

                        Paint solidWhite = PaintFactory.create(Color.WHITE,
                                255);
                        solidWhite.setTextAlign(Paint.Align.RIGHT);
                        solidWhite.setFakeBoldText(true);
                        solidWhite.setTextSize(mTextSize);

                        // temperature text
                        Paint temperatureTextPaint = new Paint();
                        temperatureTextPaint.setColor(Color.WHITE);
                        temperatureTextPaint.setAlpha(127);
                        PaintStyler.applyTextStyle(temperatureTextPaint, Paint.Align.RIGHT, true, 24.0F);

                        // On this 120 by 55 bitmap both texts are right-aligned at x = 120, the
                        // percentage with its baseline at the middle (y = 27) and the temperature
                        // at the bottom.
                        int textWidth = 120;
                        int textHeight = 55;

                        Bitmap b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);

                        // Percentage
                        c.drawText(tileBottomText, c.getWidth(), c.getHeight() / 2, solidWhite);
                        // Temperature
                        c.drawText(temperatureString, c.getWidth(), c.getHeight(), temperatureTextPaint);

                        // The battery drawable is squeezed into a 26 pixel strip on the left, full
                        // height, and is drawn after the text, so it covers the text where they
                        // overlap.
                        itemWidth = 26;

                        bgIcon.setBounds(0, 0, itemWidth, textHeight);
                        bgIcon.draw(c);

                        tileIcon = Icon.createWithBitmap(b);
                    }

                    // The same string serves as label and content description.
                    TileHelper.configureTile(dTile, label, label, tileIcon, Tile.STATE_ACTIVE);

                }
            } else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
                refreshDataSaver();
            } else
                Log.e(logTag, "unknown intent for receiver:" + intent.toUri(0));
        }
    };

    /**
     * Maps a detailed Wi-Fi state name, SSID and signal strength string to the tile's icon, label
     * and state; the receiver and onStartListening both call it.
     */
    public void updateWifiTile(String status, String iface, String rssi) {
        Icon icon = null;
        Tile wTile;
        String tileTitle = "";
        WifiManager wifi = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE);
        //get rssi level
        int rssiLevel = 0;
        // A value that does not parse leaves the level at 0, giving the weakest bar.
        try {
            rssiLevel = Integer.valueOf(rssi);
        } catch (NumberFormatException nfe) {

        }

        wTile = getQsTile();

        if (wTile != null) {
            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {
                tileTitle = iface;
                wTile.setState(Tile.STATE_ACTIVE);
                // The raw strength is bucketed into five levels, 0 to 4, each with its own bar
                // icon.
                int signalLevel = WifiManager.calculateSignalLevel(rssiLevel, 5);
                switch (signalLevel) {
                    case 0:
                        icon = getIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        break;
                    case 1:
                        icon = getIcon(R.drawable.ic_signal_wifi_1_bar_black_24dp);
                        break;
                    case 2:
                        icon = getIcon(R.drawable.ic_signal_wifi_2_bar_black_24dp);
                        break;
                    case 3:
                        icon = getIcon(R.drawable.ic_signal_wifi_3_bar_black_24dp);
                        break;
                    case 4:
                        icon = getIcon(R.drawable.ic_signal_wifi_4_bar_black_24dp);
                        break;
                    default:
                        icon = getIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        tileTitle = "QuickTile 2";
                        break;
                }
            } else if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                // Disconnected with the radio still on shows the empty-bars icon with a "?" badge
                // and an empty label; with the radio off it shows the off icon, inactive.
                if (wifi.isWifiEnabled()) {
                    Bitmap wiffi = drawBadgeIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?");
                    icon = Icon.createWithBitmap(wiffi);
                    wTile.setState(Tile.STATE_ACTIVE);
                } else {
                    icon = getIcon(R.drawable.ic_signal_wifi_off_black_24dp);
                    wTile.setState(Tile.STATE_INACTIVE);
                }
            } else {
                // Every other state, for example connecting, is shown the same way as
                // disconnected.
                if (wifi.isWifiEnabled()) {
                    Bitmap wiffi = drawBadgeIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?");
                    icon = Icon.createWithBitmap(wiffi);
                    wTile.setState(Tile.STATE_ACTIVE);
                } else {
                    icon = getIcon(R.drawable.ic_signal_wifi_off_black_24dp);
                    wTile.setState(Tile.STATE_INACTIVE);
                }
            }
            // The SSID can be null when the broadcast lacked WifiInfo, so the label is only
            // touched when set.
            if (tileTitle != null) {
                // Android returns an SSID in double quotes when it decodes as UTF-8, so the quotes
                // are stripped before display.
                tileTitle = tileTitle.replace("\"", "");
                wTile.setLabel(tileTitle);
                wTile.setContentDescription(tileTitle);
            }

            wTile.setIcon(icon);
            wTile.updateTile();
        }
    }

    public void updateRingerTile(int ringerMode) {
        Tile rTile = getQsTile();
        Icon icon;
        String label;

        if (rTile != null) {
            // The cases follow AudioManager's ringer constants: 0 silent, 1 vibrate, 2 normal.
            switch (ringerMode) {
                case 0:
                    icon = getIcon(R.drawable.ic_do_not_disturb_on_black_24dp);
                    label = getResources().getString(R.string.sp_silent);
                    break;
                case 1:
                    icon = getIcon(R.drawable.ic_vibration_black_24dp);
                    label = getResources().getString(R.string.sp_vibrate);
                    break;
                case 2:
                    icon = getIcon(R.drawable.ic_notifications_black_24dp);
                    label = getResources().getString(R.string.sp_normal);
                    break;
                default:
                    icon = getIcon(R.drawable.quicktile_icon2);
                    label = "QuickTile 2";
                    break;
            }

            // The ringer tile is always shown as active, whatever the mode.
            TileHelper.configureTile(rTile, label, label, icon, Tile.STATE_ACTIVE);
        }
    }

    public void updateSyncTile(Integer syncStatus) {

        String label = "QuickTile 2";
        Tile tile = getQsTile();

        if (tile != null) {
            Icon icon = getIcon(R.drawable.quicktile_icon2);

            // Values other than 0 and 1 keep the app icon with the "QuickTile 2" label and leave
            // the tile state unchanged.
            switch (syncStatus) {
                case 0:
                    icon = getIcon(R.drawable.ic_sync_disabled_black_24dp);
                    label = getString(R.string.device_status_label_sync_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;

                case 1:
                    icon = getIcon(R.drawable.ic_sync_black_24dp);
                    label = getString(R.string.device_status_label_sync_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
            }

            TileLabelIconHelper.setTileLabelAndIcon(tile, label, label, icon);
        }
    }

    public void updateDataSaverTile(Integer dataSaverStatus) {

        String label = "QuickTile 2";
        Tile tile = getQsTile();

        if (tile != null) {
            Icon icon = getIcon(R.drawable.quicktile_icon2);

            // -66 is the value refreshDataSaver and RootCheckTask pass when root is off or the
            // shell call failed.
            switch (dataSaverStatus) {
                case 1:
                    icon = getIcon(R.drawable.data_saver);
                    label = getString(R.string.device_status_label_data_saver_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;

                case 0:
                    icon = getIcon(R.drawable.data_saver_off);
                    label = getString(R.string.device_status_label_datasaver_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;

                case -66:
                    icon = getIcon(R.drawable.ic_error_black_24dp);
                    label = "Root Error";
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
            }

            TileLabelIconHelper.setTileLabelAndIcon(tile, label, label, icon);
        }
    }

    public void updateLocationTile(int locationStatus) {

        Tile tile = getQsTile();
        Icon icon;
        String label;

        if (tile != null) {
            icon = getIcon(R.drawable.quicktile_icon2);

            // The cases follow Android's location mode values: 0 off, 1 sensors only, 2 battery
            // saving, 3 high accuracy; modes 1 to 3 get the mode digit as a small dimmed badge.
            switch (locationStatus) {
                case 0:
                    icon = getIcon(R.drawable.ic_location_off_black_24dp);
                    label = getResources().getString(R.string.sp_location_mode_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    icon = Icon.createWithBitmap(drawBadgeIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    label = getResources().getString(R.string.sp_location_mode_sensors_only);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 2:
                    icon = Icon.createWithBitmap(drawBadgeIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    label = getResources().getString(R.string.sp_location_mode_battery_saving);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 3:
                    icon = Icon.createWithBitmap(drawBadgeIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    label = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                // An unknown mode keeps the app icon set above and leaves the tile state
                // unchanged.
                default:
                    label = "QuickTile 2";
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, label, label, icon);
        }
    }

    // Helpers-----------------------------------------------------------------------------------

    public Bitmap drawBadgeIcon(int resourceId, int textSize, int alpha, String bitmapText) {
        // The bitmap takes the drawable's intrinsic size; the text is drawn right-aligned with its
        // baseline on the bottom edge, then the drawable is drawn over the whole bitmap on top of
        // it.
        Drawable d = getDrawable(resourceId);

        Paint solidWhite = PaintFactory.create(Color.WHITE, alpha);
        solidWhite.setTextAlign(Paint.Align.RIGHT);
        solidWhite.setFakeBoldText(true);
        solidWhite.setTextSize(textSize);

        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawText(bitmapText, c.getWidth(), c.getHeight(), solidWhite);

        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);

        return b;
    }

    /**
     * Draws white text centred at x = 60 with its baseline at y = 48 on a 120 by 60 bitmap; it is
     * static, so it needs no service instance.
     */
    public static Bitmap createTextBitmap(String labelText, int paintAlpha) {
        // create a paint
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(paintAlpha);
        paint.setElegantTextHeight(true);
        PaintStyler.applyTextStyle(paint, Paint.Align.CENTER, true, 56.0F);

        int textWidth = 120;
        int textHeight = 60;

        // "100 %" is the widest battery string, so its size drops from 56 to 44 to fit the bitmap.
        if (labelText.equals("100 %")) {
            paint.setTextSize(44.0f);
        }

        Bitmap b = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawText(labelText, c.getWidth() / 2, 48.0f, paint);

        return b;
    }

    /**
     * Loads the icon from this app's own package resources.
     */
    private Icon getIcon(int iconId) {
        return Icon.createWithResource(getPackageName(), iconId);
    }

    //Root Thread for DataSaver Toggling---------------------------------------------------------

    public static String readStream(DataInputStream in, Charset charset) {
        // Lines are appended without separators, so output "a" and "b" on two lines becomes "ab";
        // on a read error the text gathered so far is returned.
        BufferedReader b = new BufferedReader(new InputStreamReader(in, charset));
        StringBuilder out = new StringBuilder(1024);
        String read;

        try {
            while ((read = b.readLine()) != null) out.append(read);
        } catch (IOException e) {
            System.out.println("Failed to read from Stream");
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the wrapped process stream.
                b.close();
            } catch (IOException e) {
                System.out.println("Failed to close Streams");
                e.printStackTrace();
            }
        }

        return out.toString();
    }

    public void refreshDataSaver() {

        boolean useRoot;

        // Without the ROOT_CHECK preference no shell is started and the error tile is shown at
        // once.
        useRoot = prefs.getBoolean("ROOT_CHECK", false);

        if (useRoot) {
            new RootCheckTask().execute();
        } else {
            // show error icon

            updateDataSaverTile(-66);

        }
    }

    /**
     * success is true when the shell ran without throwing; enabled is true when its output
     * contains the text "enabled".
     */
    public final class DataSaverResult {

        public Boolean success;
        public Boolean enabled;

        public DataSaverResult(boolean _success, boolean _enabled) {
            success = _success;
            enabled = _enabled;
        }
    }

    public final class RootCheckTask extends AsyncTask<Integer, Integer, DataSaverResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DataSaverResult doInBackground(Integer... params) {

            DataSaverResult rootRunResult;
            try {
                // Commands are written to the su shell's standard input and its standard output is
                // read back once it exits.
                Process shellProc = Runtime.getRuntime().exec("su");
                DataOutputStream stdin = new DataOutputStream(shellProc.getOutputStream());
                DataInputStream stdOut = new DataInputStream(shellProc.getInputStream());

                stdin.writeBytes("cmd netpolicy get restrict-background \n");
                stdin.flush();

                // exit makes the shell terminate, so waitFor below can return.
                stdin.writeBytes("exit\n");
                stdin.flush();

                int result = shellProc.waitFor();

                // Output is read only after the process has finished.
                String outString = readStream(stdOut, Charset.defaultCharset());

                if (outString.contains("enabled")) {
                    rootRunResult = new DataSaverResult(true, true);
                } else {
                    rootRunResult = new DataSaverResult(true, false);
                }

            } catch (IOException e) {
                // An IOException, for example when su cannot be started, is reported as a failure
                // without logging.
                rootRunResult = new DataSaverResult(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                rootRunResult = new DataSaverResult(false, false);
            }

            return rootRunResult;
        }

        @Override
        protected void onPostExecute(DataSaverResult runResult) {
            super.onPostExecute(runResult);

            if (runResult.success) {
                //command IS as expected
                try {
                    int dataSaverStatus;

                    // Enabled maps to 1 and anything else to 0, the values updateDataSaverTile
                    // expects.
                    if (runResult.enabled)
                        dataSaverStatus = 1;
                    else
                        dataSaverStatus = 0;

                    updateDataSaverTile(dataSaverStatus);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateDataSaverTile(-66);
            }
        }
    }

    /**
     * Starts QuickTileRun in mode 10 with the scheme keys and the cycle index that was current
     * when the tile was tapped.
     */
    public void launchQuickTileRun(ArrayList<String> schemeList, ArrayList<Integer> cycleList) {
        Intent intent = new Intent(this, QuickTileRun.class);
        // A service context needs NEW_TASK to start an activity; CLEAR_TASK replaces any existing
        // task of that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("QUICKTILERUN_MODE", 10);

        intent.putExtra("SCHEME_KEY_LIST", schemeList);
        intent.putExtra("TILE_RUNCYCLE", cycleList);

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // With "fireandclose" set, the quick settings panel is collapsed as the activity starts.
        if (prefs.getBoolean("fireandclose", false)) {
            startActivityAndCollapse(intent);
        } else {
            startActivity(intent);
        }
    }
}
