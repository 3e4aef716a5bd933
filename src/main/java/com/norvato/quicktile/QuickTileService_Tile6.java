/*
 * Drives quick settings tile 6, which shows one entry of a cycle stored behind a content provider
 * and steps to the next entry on each tap. onStartListening reads the current cycle index from
 * shared preferences and queries that cycle row. The row either gives a static icon and name, or
 * is linked to a live status that is painted at once and kept current by statusReceiver for the
 * matching system broadcasts. onReceive and the update methods turn broadcasts into tile label,
 * icon and state, and a root shell task supplies the data saver state. onClick advances the stored
 * index, re-runs the stop and start listening pair so the new entry appears, and starts
 * QuickTileRun for the entry that was showing.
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

import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.TileStatusProvider;
import app.quicktile.ui.Tile6StatusRunnable;
import app.quicktile.ui.PaintStyler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuickTileService_Tile6 extends TileService {

    public static final int baseValue = 0;

    public String logTag = "QuickTileService";
    /**
     * Database adapter opened in onCreate and closed in onDestroy; onClick asks it for the entry
     * count so the stored cycle index can wrap.
     */
    public QuickTileDbAdapter cycleHelper = null;
    /**
     * Default shared preferences, reassigned in onStartListening, onClick and launchQuickTileRun;
     * the receiver and checkRootDataSaver only read it, so it must be set by onStartListening
     * before they run.
     */
    public SharedPreferences prefs = null;
    /**
     * Created in onCreate; getStatus takes the same mode numbers as cycleMode and returns a map
     * read here through the keys status, name, rssi and modus.
     */
    public TileStatusProvider statusProvider;
    /**
     * cycle_linked value of the row shown now: 0 or less means a static icon and name, while 1 to
     * 6 pick wifi, ringer, location, battery, sync or data saver, as the switch in
     * onStartListening maps them.
     */
    public int cycleMode;
    /**
     * Set to 1000 for mode 5 and to 0 for the other handled modes, then handed to the status
     * thread that onClick starts for mode 5.
     */
    public int delay;

    /**
     * One receiver serves every linked mode; onStartListening registers it with a filter holding
     * only the current mode's actions, and onStopListening removes it.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String ssid;
            // Only wifi network info is handled; a CONNECTED state takes SSID and RSSI from the
            // attached WifiInfo, and other states pass an empty SSID and an RSSI of 0.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo.DetailedState detailedState;
                NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                detailedState = networkInfo.getDetailedState();
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = "";
                    int rssi = 0;
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        WifiInfo wifiInfo = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (wifiInfo != null) {
                            ssid = wifiInfo.getSSID();
                            rssi = wifiInfo.getRssi();
                        }
                        // The detailed state is passed as its enum name, such as CONNECTED, which
                        // is what updateWifiTile compares against.
                        QuickTileService_Tile6.this.updateWifiTile(detailedState.toString(), ssid, String.valueOf(rssi));
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        QuickTileService_Tile6.this.updateWifiTile(detailedState.toString(), ssid, String.valueOf(0));
                    } else {
                        QuickTileService_Tile6.this.updateWifiTile(detailedState.toString(), ssid, String.valueOf(0));
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())
                    || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                // For RSSI and supplicant changes the status is not taken from the intent but
                // re-read from the provider with mode 1, giving the same status, name and rssi
                // values used at start.
                HashMap<String,String> hm = statusProvider.getStatus(1);
                QuickTileService_Tile6.this.updateWifiTile(hm.get("status"), hm.get("name"), hm.get("rssi"));

            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing ringer extra gives -1, which updateRingerTile does not match and so
                // shows the default icon and label.
                int lowerRingermode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                QuickTileService_Tile6.this.updateRingerTile(lowerRingermode);

            } else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {

                // Location changes re-read the status through mode 3; the status value must be a
                // whole-number string, since Integer.valueOf throws NumberFormatException
                // otherwise.
                HashMap<String,String> hm = statusProvider.getStatus(3);
                int lowerRingermode = Integer.valueOf(hm.get("status"));
                QuickTileService_Tile6.this.updateLocationTile(lowerRingermode);

            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                String percentLabel, label;
                BatteryManager batteryManager = (BatteryManager) getBaseContext().getSystemService(BATTERY_SERVICE);
                // A missing small-icon extra falls back to the alert battery drawable.
                int iconSmall = intent.getIntExtra("icon-small", R.drawable.ic_battery_alert_black_24dp);
                int level = intent.getIntExtra(batteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(batteryManager.EXTRA_SCALE, 100);
                int batStatus = intent.getIntExtra(batteryManager.EXTRA_STATUS, 100);

                int temperature = intent.getIntExtra(batteryManager.EXTRA_TEMPERATURE, 0);
                int voltage = intent.getIntExtra(batteryManager.EXTRA_VOLTAGE, 0);
                // Percent is level over scale: level 45 with scale 50 gives 0.9 * 100 = 90, and a
                // missing level stays at 0.
                int percent = (int) (level / (float) scale * 100.0F);

                Tile tile = QuickTileService_Tile6.this.getQsTile();

                // Temperature arrives in tenths of a degree Celsius, so 312 becomes 31.2°C; with
                // the Fahrenheit preference it becomes 32 + 31.2 * 1.8 = 88.16, formatted with one
                // decimal under Locale.US as 88.2°F.
                float fTemperature = temperature / 10.0F;
                String strTemperature = fTemperature + "°C";
                if (prefs.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false) == true) {
                    strTemperature = String.format(Locale.US,"%.1f",32.0F + fTemperature * 1.8F) + "°F";
                }
                // With no tile available, nothing is drawn for this broadcast.
                if (tile != null) {
                    label = UnitFormatter.format(voltage, "mV");
                    Icon icon;
                    // With the percentage-only preference the icon is just the percent text and
                    // the label carries voltage and temperature, for example 3850mV 31.2°C.
                    if (prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false) == true) {
                        icon = Icon.createWithBitmap(createTextBitmap(percent + " %",0xff));
                        label = voltage + "mV" + " " + strTemperature;
                    } else {
                        percentLabel = UnitFormatter.format(percent, " %");
                        Drawable drawable = getDrawable(iconSmall);
                        Paint paint = PaintFactory.create(Color.WHITE, 0xff);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setFakeBoldText(true);
                        paint.setTextSize(28.0F);
                        Paint tempPaint = new Paint();
                        tempPaint.setColor(Color.WHITE);
                        tempPaint.setAlpha(0x7f);
                        PaintStyler.applyTextStyle(tempPaint, Paint.Align.RIGHT, true, 24.0F);
                        // The 120 by 55 icon holds the bold percent text right-aligned to the
                        // right edge with its baseline at 27 (55 / 2 in integer math), the
                        // half-alpha temperature with its baseline on the bottom edge, and the
                        // battery drawable drawn last into the left 26 pixels.
                        Bitmap bitmap = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);

                        canvas.drawText(percentLabel, canvas.getWidth(), canvas.getHeight() / 2, paint);
                        canvas.drawText(strTemperature, canvas.getWidth(), canvas.getHeight(), tempPaint);
                        drawable.setBounds(0, 0, 26, 55);
                        drawable.draw(canvas);

                        icon = Icon.createWithBitmap(bitmap);

                    }

                    // The battery tile is marked active whatever the charge.
                    TileHelper.configureTile(tile, label, label, icon, Tile.STATE_ACTIVE);

                }
            } else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
                // The new restriction state is not read from the intent; checkRootDataSaver
                // fetches it again.
                QuickTileService_Tile6.this.checkRootDataSaver();

            } else {
                // Any other action is only logged and the tile is left as it was.
                Log.e(logTag, "unknown intent for receiver:" + intent.toUri(0));
            }
        }
    };

    /**
     * Renders centered white text into a 120 by 60 bitmap with its baseline at y 48; onClick uses
     * it for the half-alpha "..." placeholder and the battery branch for the percent text, where
     * "100 %" is the one string drawn at 44 instead of 56.
     */
    public static Bitmap createTextBitmap(String text,int alpha) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setElegantTextHeight(true);
        PaintStyler.applyTextStyle(paint, Paint.Align.CENTER, true, 56.0F);
        if (text.equals("100 %")) {
            paint.setTextSize(44F);
        }
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, canvas.getWidth() / 2, 48F, paint);

        return bitmap;
    }


    /**
     * Builds a bitmap of the drawable's intrinsic size: the text is drawn first, right-aligned
     * with its baseline at the bottom-right corner, then the drawable is drawn over it at full
     * size, so it covers the text wherever it is opaque. Location uses it for mode digits at size
     * 24 and alpha 127, wifi for a ? at size 40 and full alpha.
     */
    public final Bitmap createIconBitmap(int drawableId, int textSize, int alpha, String text) {
        Drawable drawable = getDrawable(drawableId);
        Paint paint = PaintFactory.create(Color.WHITE, alpha);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        paint.setTextSize(textSize);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, canvas.getWidth(), canvas.getHeight(), paint);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Maps the data saver state to icon, label and tile state: 1 is on and active, 0 is off and
     * inactive, and -66 shows the error icon with label Root Error when the root check is off or
     * failed. Other values keep the default icon, label QuickTile 6 and the current state; a null
     * argument throws, as the switch unboxes it.
     */
    public final void updateDataSaverTile(Integer state) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon6);
            String labelName;

            switch (state) {
                case 0:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    labelName = getString(R.string.device_status_label_datasaver_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                    labelName = getString(R.string.device_status_label_data_saver_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case -66:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                    tile.setState(Tile.STATE_INACTIVE);
                    labelName = "Root Error";
                    break;
                default:
                    labelName = "QuickTile 6";
                    break;
            }

            TileLabelIconHelper.setTileLabelAndIcon(tile,labelName,labelName,icon);
        }
    }

    /**
     * Mode 0 shows the off icon and makes the tile inactive; modes 1 to 3 draw the mode digit over
     * the location icon at half alpha and make it active, so mode 3 shows 3 with the high accuracy
     * label.
     */
    public final void updateLocationTile(int mode) {
        Tile tile = getQsTile();
        String labelName;
        if (tile != null) {

            Icon icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon6);
            switch (mode) {

                case 0:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_location_off_black_24dp);
                    labelName = getResources().getString(R.string.sp_location_mode_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    icon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    labelName = getResources().getString(R.string.sp_location_mode_sensors_only);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 2:
                    icon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    labelName = getResources().getString(R.string.sp_location_mode_battery_saving);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 3:
                    icon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    labelName = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                default:
                    labelName = "QuickTile 6";

            }

            TileLabelIconHelper.setTileLabelAndIcon(tile,labelName,labelName,icon);
        }
    }

    /**
     * Normal, vibrate and silent each get their own icon and label, but the tile is set active in
     * every case; any other value keeps the default icon and label QuickTile 6.
     */
    public final void updateRingerTile(int ringerMode) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon6);
            String labelName;
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_NORMAL :
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                    labelName = getResources().getString(R.string.sp_normal);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE :
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    labelName = getResources().getString(R.string.sp_vibrate);
                    break;
                case AudioManager.RINGER_MODE_SILENT :
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                    labelName = getResources().getString(R.string.sp_silent);
                    break;

                default:
                    labelName = "QuickTile 6";

            }

            TileHelper.configureTile(tile, labelName,labelName,icon, Tile.STATE_ACTIVE);
        }
    }

    /**
     * Sync status 1 shows as on and active, 0 as off and inactive; any other value keeps the
     * current state with the default icon and label, and a null argument throws because the switch
     * unboxes it.
     */
    public final void updateSyncTile(Integer syncState) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon6);
            String labelName;
            switch (syncState) {
                case 1 :
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    labelName = getString(R.string.device_status_label_sync_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 0 :
                    icon =  Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                    labelName = getString(R.string.device_status_label_sync_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
                default:
                    labelName = "QuickTile 6";

            }

            TileLabelIconHelper.setTileLabelAndIcon(tile,labelName,labelName,icon);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public final void onClick() {
        super.onClick();
        // The run request names only this tile's key, 6.
        ArrayList<String> schemeKeys = new ArrayList<String>();
        schemeKeys.add(String.valueOf(6));
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The stored index starts at 1 and is put into cycles before being advanced, so
        // QuickTileRun runs the entry that was on the tile when it was tapped.
        int index = prefs.getInt("QT_TileCycle5", 1);
        ArrayList<Integer> cycles = new ArrayList<Integer>();
        cycles.add(index);
        SharedPreferences.Editor myEditor = this.prefs.edit();
        // The entry count gives the wrap point: with 3 entries, index 1 becomes 2, 2 becomes 3,
        // and 3 or anything above wraps back to 1.
        int entries = cycleHelper.countEntries(4,6,"cycle_table");

        if (index < entries) {
            index++;
            myEditor.putInt("QT_TileCycle5", index);

        } else {
            index = 1;
            myEditor.putInt("QT_TileCycle5", index);
        }

        // commit stores the new index before onStartListening reads it back to show the next
        // entry.
        myEditor.commit();
        onStopListening(); // unregisters the receiver of the cycle shown so far
        onStartListening();

        // With quicktile_unlockandfire set, unlockAndRun holds the launch until the device is
        // unlocked; otherwise it starts at once.
        if (this.prefs.getBoolean("quicktile_unlockandfire",false)) {
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    launchQuickTileRun(schemeKeys, cycles);

                }
            });

        } else {
            launchQuickTileRun(schemeKeys, cycles);
        }
        // cycleMode already belongs to the new entry, since onStartListening has just run; for
        // sync the tile shows a half-alpha "..." and an empty label while a named thread runs
        // Tile6StatusRunnable with the 1000 ms delay.
        if (this.cycleMode == 5) {

            int myDelay = this.delay;
            Tile qsTile = QuickTileService_Tile6.this.getQsTile();
            qsTile.setIcon(Icon.createWithBitmap(createTextBitmap("...",0x7f)));
            qsTile.setLabel("");
            qsTile.updateTile();
            Runnable statusRunnable = new Tile6StatusRunnable(this, myDelay, this.cycleMode);
            Thread my6TileUpdateThread = new Thread(statusRunnable);
            my6TileUpdateThread.setName("myTileUpdateThread");
            my6TileUpdateThread.start();
        }
    }

    @Override
    public final void onCreate() {
        // The database stays open for the service's lifetime and is closed in onDestroy; delay
        // starts at 0 until a cycle sets it.
        super.onCreate();
        cycleHelper = new QuickTileDbAdapter(getBaseContext());
        cycleHelper.openDatabase();
        statusProvider = new TileStatusProvider(getBaseContext());
        this.delay = 0;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (cycleHelper != null) {
            cycleHelper.close();
        }

    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The index is the one onClick stores; together with tile key 6 it selects the cycle row
        // to show.
        int index = prefs.getInt("QT_TileCycle5", 1);
        Uri.Builder builder = QuickTile_DBProvider.cycleUri.buildUpon();
        builder.appendQueryParameter("TILE_KEY", String.valueOf(6));
        builder.appendQueryParameter("CYCLE", String.valueOf(index));
        Uri cycleQueryUri = builder.build();
        String [] projection = { "cycle_tile_key" , "cycle_name" , "cycle_icon" , "cycle_icon_color", "cycle_linked"};
        CursorLoader cursorLoader = new CursorLoader(getBaseContext(),cycleQueryUri,projection, null, null, null);
        // loadInBackground is called directly, so the query runs on the calling thread and no
        // loader callbacks are involved.
        Cursor cursor = cursorLoader.loadInBackground();

        // A null cursor or an empty result leaves the tile untouched; only the first row is read.
        if ((cursor != null) && cursor.moveToFirst()) {
            String cycleName = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
            String cycleIcon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
            String cycleColor = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
            this.cycleMode = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));
            // Linked rows first paint the current status from the provider, then register the
            // receiver so later changes keep the tile current.
            if (this.cycleMode > 0) {
                HashMap<String,String> hm = statusProvider.getStatus(cycleMode);
                IntentFilter eFilter = new IntentFilter("ERROR");

                switch (this.cycleMode) {
                    case 1:
                    this.delay = 0;
                    IntentFilter wifiLevelIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    wifiLevelIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    wifiLevelIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                    updateWifiTile(hm.get("status"), hm.get("name"), hm.get("rssi"));
                    registerReceiver(statusReceiver, wifiLevelIntentFilter);
                    break;

                    case 2:
                    this.delay = 0;
                    wifiLevelIntentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                    updateRingerTile(Integer.valueOf(hm.get("status")));
                    registerReceiver(statusReceiver, wifiLevelIntentFilter);
                    break;

                    case 3:
                    this.delay = 0;
                    wifiLevelIntentFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                    updateLocationTile(Integer.valueOf(hm.get("status")));
                    registerReceiver(statusReceiver, wifiLevelIntentFilter);
                    break;

                    // Battery registers without an initial update; ACTION_BATTERY_CHANGED is a
                    // sticky broadcast, so the receiver gets the last value on registering and
                    // draws the tile from it.
                    case 4:
                    this.delay = 0;
                    wifiLevelIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    registerReceiver(statusReceiver, wifiLevelIntentFilter);
                    break;
                    // Sync registers no receiver, so unregisterReceiver in onStopListening throws
                    // and is ignored; the status is shown once here and the one-second delay feeds
                    // the status thread started by onClick.
                    case 5:
                    this.delay = 1000;
                    updateSyncTile(Integer.valueOf(hm.get("status")));
                    break;
                    // checkRootDataSaver either posts the error state at once or starts the root
                    // task, whose result updates the tile later.
                    case 6:
                    this.delay = 0;
                    wifiLevelIntentFilter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                    checkRootDataSaver();
                    registerReceiver(statusReceiver, wifiLevelIntentFilter);
                    break;
                }

                Log.e(logTag,"modus: " + hm.get("modus") + " status: " + hm.get("status"));
            } else if (cycleIcon != null) {
                this.delay = 0;
                // getIdentifier gets no type or package, so cycleIcon must be a fully qualified
                // resource name; an unknown name returns 0 and falls back to the tile's default
                // icon.
                int iconResource = getResources().getIdentifier(cycleIcon, null, null);
                if (iconResource == 0) {
                    iconResource = R.drawable.quicktile_icon6;
                }
                Tile qsTile = getQsTile();
                if (qsTile != null) {
                    Icon newIcon;
                    // A txt# prefix marks a text icon: everything after the four prefix characters
                    // is rendered to a bitmap by renderEmojiBitmap, and the tile state is left as
                    // it was.
                    if (cycleIcon.startsWith("txt#")) {
                        String emojiChar = cycleIcon.substring(4);

                        Bitmap bitmap = new QuickTileSetupActivity(getBaseContext()).renderEmojiBitmap(emojiChar);
                        newIcon = Icon.createWithBitmap(bitmap);

                    } else {
                        newIcon = Icon.createWithResource(getBaseContext(), iconResource);
                        // Resource icons set the tile state from the color: ffffffff gives 2
                        // (STATE_ACTIVE), any other color gives 1 (STATE_INACTIVE).
                        qsTile.setState(cycleColor.equals("ffffffff") ? 2 : 1);
                    }
                    qsTile.setLabel(cycleName);
                    qsTile.setIcon(newIcon);
                    qsTile.setContentDescription(cycleName);
                    qsTile.updateTile();
                }
            }
        }
        // The cursor is closed once its row has been read, in both branches.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();

        try {
            // unregisterReceiver throws when the receiver is not registered, as after a static
            // entry or the sync mode, so the exception is swallowed.
            unregisterReceiver(this.statusReceiver);
        }
        catch (Exception ignored) {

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

    /**
     * Joins all lines of the stream with the line breaks dropped, so lines a and b come back as
     * ab; a read error is printed and the text read so far returned, and the reader, which closes
     * the stream, is closed in every case.
     */
    public static String readStream(DataInputStream stream, Charset charset) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        StringBuilder builder = new StringBuilder(1024);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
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
        return builder.toString();
    }

    public final void checkRootDataSaver() {

        // The root task only runs when ROOT_CHECK is on; otherwise the tile goes straight to the
        // -66 error state.
        if (this.prefs.getBoolean("ROOT_CHECK",false)) {
            new RootCheckTask().execute();
        } else {
            updateDataSaverTile(Integer.valueOf(-66));
        }
    }

    public final void launchQuickTileRun(ArrayList<String> schemeKeys, ArrayList<Integer> cycles) {
        // QuickTileRun is started in run mode 10 with the scheme key list and the cycle index list
        // as extras.
        Intent intent = new Intent(this, QuickTileRun.class);
        // NEW_TASK lets an activity start from the service context; CLEAR_TASK clears any task
        // already tied to that activity before it starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("QUICKTILERUN_MODE", 10);
        intent.putExtra("SCHEME_KEY_LIST", schemeKeys);
        intent.putExtra("TILE_RUNCYCLE", cycles);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With fireandclose, startActivityAndCollapse also closes the quick settings panel.
        if (this.prefs.getBoolean("fireandclose", false)) {
            startActivityAndCollapse(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Draws the wifi tile from string values, as given by both the receiver and the provider;
     * status is matched against the DetailedState names CONNECTED and DISCONNECTED.
     */
    public final void updateWifiTile(String status, String name, String rssi) {
        WifiManager wifiManager;
        Icon tileIcon = null;
        wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        Tile tile = getQsTile();
        int level = 0;
        // A non-numeric or null rssi leaves the level at 0.
        try {
            level = Integer.valueOf(rssi);
        } catch (java.lang.NumberFormatException ecxept) {
            /* Ignore */
        }
        if (tile != null) {
            int iconState = 0;
            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon6);

            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {

                // calculateSignalLevel maps the RSSI onto five levels, 0 to 4, each shown with its
                // own bar icon.
                int i = WifiManager.calculateSignalLevel(level, 5);

                if (i > -1) {
                    switch (i) {
                        case 0:
                            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                            break;
                        case 1:
                            tileIcon =Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                            break;
                        case 2:
                            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
                            break;
                        case 3:
                            tileIcon =Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                            break;
                        case 4:
                            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                            break;
                        default:
                    }
                } else {
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                    name = "QuickTile 6";
                }

                // A connected tile is set active (2).
                iconState = 2;
            } else if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                // When disconnected, a radio that is still on shows the empty-bar icon with a ?
                // and stays active, while a radio that is off shows the off icon and goes
                // inactive; the label is cleared either way.
                if (wifiManager.isWifiEnabled()) {

                    tileIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 0xff, "?"));
                    iconState = 2;
                } else {
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    iconState = 1;
                }

                name = "";
            } else {

                // Intermediate states, such as connecting, are treated the same as disconnected.
                if (wifiManager.isWifiEnabled()) {
                    tileIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 0xff, "?"));
                    iconState = 2;
                } else {
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    iconState = 1;
                }

                name = "";
            }

            // getSSID wraps the SSID in double quotes, so they are stripped and "Home" becomes
            // Home; a null name leaves the label as it was.
            if (name != null) {
                String newLabel = name.replace("\"", "");
                tile.setLabel(newLabel);
                tile.setContentDescription(newLabel);
            }

            tile.setState(iconState);
            tile.setIcon(tileIcon);
            tile.updateTile();

        }
    }

    /**
     * Outcome of the root task: success is false when the shell or command failed, and
     * dataSaverEnabled is only read when success is true.
     */
    public final class RootCheckResult {
        public Boolean dataSaverEnabled;
        public Boolean success;
        public RootCheckResult(boolean success, boolean dataSaverEnabled) {
            this.success = Boolean.valueOf(success);
            this.dataSaverEnabled = Boolean.valueOf(dataSaverEnabled);
        }
    }

    // Reads the data saver state through a root shell.
    public final class RootCheckTask
            extends AsyncTask<Integer, Integer, RootCheckResult> {
        /**
         * Runs on a background thread: starts su, sends the netpolicy query and then exit so the
         * shell ends and waitFor returns, and reports data saver on when the output contains
         * enabled. An IOException, such as a missing su binary, or any other exception gives a
         * failed result.
         */
        @Override
        protected RootCheckResult doInBackground(Integer... params) {
            RootCheckResult result;
            DataOutputStream outputStream;
            DataInputStream inputStream;
            Process process;
            try {
                process = Runtime.getRuntime().exec("su");
                outputStream = new DataOutputStream(process.getOutputStream());
                inputStream = new DataInputStream(process.getInputStream());
                outputStream.writeBytes("cmd netpolicy get restrict-background \n");
                outputStream.flush();
                outputStream.writeBytes("exit\n");
                outputStream.flush();
                process.waitFor();
                if (readStream(inputStream, Charset.defaultCharset()).contains("enabled")) {
                    result = new RootCheckResult( true, true);
                } else {
                    result = new RootCheckResult( true, false);
                }
            } catch (IOException e) {
                result = new RootCheckResult( false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                result = new RootCheckResult( false, false);
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground and passes state 1, 0 or the -66 error
         * state to updateDataSaverTile.
         */
        @Override
        protected void onPostExecute(QuickTileService_Tile6.RootCheckResult result) {
            super.onPostExecute(result);


            if (result.success) {
                try {
                    Integer state;
                    if (result.dataSaverEnabled) {
                        state = 1;
                        updateDataSaverTile(state);
                    } else {
                        state = 0;
                        updateDataSaverTile(state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                updateDataSaverTile(Integer.valueOf(-66));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
