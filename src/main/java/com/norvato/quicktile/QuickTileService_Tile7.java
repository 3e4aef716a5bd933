/*
 * Drives one Quick Settings tile whose look and click action follow a "cycle" row that a content
 * provider returns for tile key 7 and the cycle index stored in shared preferences.
 * onStartListening loads that row and takes one of two paths. A row with a positive cycle_linked
 * value gets a live status from TileStatusProvider, is painted by one of the update methods, and
 * registers the shared receiver so later broadcasts repaint it; any other row just shows its
 * stored icon and name. onStopListening unregisters the receiver, and onClick advances the stored
 * index, reruns the stop/start pair and launches QuickTileRun. Data saver state comes from a root
 * shell check run on an AsyncTask.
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

import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.Tile7StatusRunnable;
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

/**
 * Fields are shared between lifecycle callbacks, the receiver and the click handler; prefs is
 * assigned only in onStartListening, onClick and launchRunActivity, so the receiver and
 * checkRootAccess depend on onStartListening having run first.
 */
public class QuickTileService_Tile7 extends TileService {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Value of cycle_linked for the row shown now: 1 wifi, 2 ringer, 3 location, 4 battery, 5
     * sync, 6 data saver, anything else a plain icon tile; it is kept when no row is found, and
     * onClick reads it after restarting.
     */
    public int linkedMode;

    public String logTag = "QuickTileService";

    public SharedPreferences prefs;

    /**
     * Opened in onCreate and closed in onDestroy; onClick uses it to count cycle entries so the
     * index can wrap.
     */
    public QuickTileDbAdapter cycleDb;
    /**
     * getStatus(mode) returns string values under keys such as "status", "name", "rssi" and
     * "modus", which callers parse as needed.
     */
    public TileStatusProvider dataSource;

    // delay handed to the tile update thread on click
    public int updateDelay;

    /**
     * Draws s in white, horizontally centred, on a 120x60 bitmap; alpha sets the text opacity, for
     * example 127 for the half-visible "..." placeholder in onClick and 255 for the battery
     * percentage.
     */
    public static Bitmap createTextBitmap(String s, int alpha) {

        Paint textPaint = new Paint();

        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(alpha);
        textPaint.setElegantTextHeight(true);

        PaintStyler.applyTextStyle(
                textPaint,
                Paint.Align.CENTER,
                true,
                56f
        );

        // smaller text so "100 %" fits
        if (s.equals("100 %")) {
            // A battery level of 100 formatted with "%d %%" gives exactly "100 %", the only string
            // that gets the smaller size.
            textPaint.setTextSize(44f);
        }

        // Create a Bitmap with the desired dimensions
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Calculate the coordinates for the text
        int x = (canvas.getWidth()) / 2;
        // Baseline of the text, so descenders fall into the bottom 12 pixels of the 60-pixel
        // bitmap.
        int y = 48;

        // Draw the text
        canvas.drawText(s, x, y, textPaint);

        return bitmap;
    }

    /**
     * Builds a bitmap the size of the drawable's intrinsic dimensions, writes s right-aligned with
     * its baseline on the bottom edge, then paints the drawable across the whole bitmap; callers
     * use it for the location badges "1" to "3" and the wifi "?".
     */
    public final Bitmap createIconBadge(int drawableRes, int textSize, int alpha, String s) {

        Drawable icon = getDrawable(drawableRes);

        Paint paint = PaintFactory.create(Color.WHITE, alpha);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        paint.setTextSize(textSize);

        // Create bitmap with icon size
        Bitmap bitmap = Bitmap.createBitmap(
                icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);

        // With RIGHT alignment an x of the full width makes the text end at the right edge,
        // putting the badge in the bottom-right corner.
        canvas.drawText(
                s,
                canvas.getWidth(),
                canvas.getHeight(),
                paint
        );

        icon.setBounds(
                0,
                0,
                canvas.getWidth(),
                canvas.getHeight()
        );
        // The icon is drawn after the text, so where they overlap the icon's pixels cover the
        // badge.
        icon.draw(canvas);

        return bitmap;
    }

    /**
     * One receiver serves every linked mode; onStartListening registers it only for the actions of
     * the current mode, and it dispatches on the action string.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(
                intent.getAction()
            )) {
                // Only wifi-type network info repaints the tile; other network types are ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO
                );

                NetworkInfo.DetailedState connectionState = networkInfo.getDetailedState();

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String name = "";
                    int rssi = 0;

                    // When connected, SSID and RSSI come from the wifi info extra; every other
                    // state passes an empty name and "0".
                    if (connectionState == NetworkInfo.DetailedState.CONNECTED) {

                        WifiInfo wifiInfo = intent.getParcelableExtra(
                            WifiManager.EXTRA_WIFI_INFO
                        );

                        if (wifiInfo != null) {
                            name = wifiInfo.getSSID();
                            rssi = wifiInfo.getRssi();
                        }

                        updateWifiTile(
                            connectionState.toString(),
                            name,
                            String.valueOf(rssi)
                        );

                    } else {
                        // updateWifiTile compares the state by its enum name, which is why
                        // toString is passed instead of the enum.
                        updateWifiTile(
                            connectionState.toString(),
                            name,
                            String.valueOf(rssi)
                        );
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(
                intent.getAction()
            ) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(
                intent.getAction()
            )) {
                // RSSI and supplicant broadcasts are not read for details here; the full wifi
                // status is fetched again from the data source with mode 1.
                HashMap<String, String> resultMap = dataSource.getStatus(1);
                updateWifiTile(
                    resultMap.get("status"),
                    resultMap.get("name"),
                    resultMap.get("rssi")
                );
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(
                intent.getAction()
            )) {
                // A missing extra gives -1, which updateRingerTile handles through its default
                // branch: generic label, default icon.
                int curVal = intent.getIntExtra(
                    AudioManager.EXTRA_RINGER_MODE,
                    -1
                );
                updateRingerTile(curVal);
            } else if (LocationManager.MODE_CHANGED_ACTION.equals(
                intent.getAction()
            )) {
                HashMap<String, String> resultMap = dataSource.getStatus(3);
                // The location status arrives as a string and is parsed to the Settings.Secure
                // mode number expected by updateLocationTile.
                updateLocationTile(Integer.valueOf(resultMap.get("status")));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(
                intent.getAction()
            )) {
                BatteryManager mBatteryManager = (BatteryManager) getBaseContext().getSystemService(BATTERY_SERVICE);
                // The "icon-small" extra holds a drawable resource id for the current battery
                // state; the alert drawable is used when it is absent.
                int iconSmall = intent.getIntExtra("icon-small",
                        R.drawable.ic_battery_alert_black_24dp);
                int leveli = intent.getIntExtra("level", 0);
                int iScale = intent.getIntExtra("scale", 100);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int value = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Float division keeps the fraction before scaling: level 57 of scale 100 gives
                // 57, level 3 of scale 4 gives 75, and the cast truncates.
                int percentage = (int) ((leveli / (float) iScale) * 100);

                Tile deviceStatusTile = getQsTile();

                // The battery temperature extra is in tenths of a degree Celsius, so 312 becomes
                // 31.2 and the string reads "31.2°C".
                float leveld = temperature / 10f;

                String temperatureString = leveld + "\u00B0C";

                if (prefs.getBoolean(
                    "QT_DeviceStatus_ShowTempInFahrenheit",
                    false
                )) {
                    // Fahrenheit conversion: 31.2 * 1.8 + 32 = 88.16, printed with one decimal as
                    // "88.2°F".
                    leveld = (1.8f * leveld) + 32;
                    temperatureString = String.format(Locale.US, "%.1f", leveld) + "\u00B0F";
                }

                if (deviceStatusTile != null) {
                    // The voltage extra is in millivolts; this text becomes the tile label and
                    // description unless the percentage-only setting replaces it.
                    String tileTitle = UnitFormatter.format(value, "mV");
                    String tileStatusString = tileTitle;
                    Icon tileIcon;

                    // Percentage-only mode shows the number as the icon and moves voltage and
                    // temperature into the label, for example "4123mV 31.2°C".
                    if (prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {

                        tileIcon = Icon.createWithBitmap(
                            createTextBitmap(
                                String.format(Locale.US, "%d %%", percentage), 255
                            )
                        );

                        tileStatusString = value + "mV " + temperatureString;

                    } else {

                        // Otherwise a 120x55 icon is composed: bold percentage at full opacity,
                        // temperature at half opacity below it, and the battery drawable on the
                        // left.
                        String percentageString = UnitFormatter.format(percentage, " %");

                        Drawable drawable = getDrawable(iconSmall);

                        Paint textPaint1 = PaintFactory.create(Color.WHITE, 255);
                        textPaint1.setTextAlign(Paint.Align.RIGHT);
                        textPaint1.setFakeBoldText(true);
                        textPaint1.setTextSize(28f);

                        Paint textPaint2 = new Paint();
                        textPaint2.setColor(Color.WHITE);
                        textPaint2.setAlpha(127);
                        PaintStyler.applyTextStyle(
                                textPaint2,
                                Paint.Align.RIGHT,
                                true,
                                24f
                        );

                        Bitmap bitmap = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);

                        // The percentage baseline sits at the vertical middle, 55 / 2 = 27 by
                        // integer division, and the temperature baseline on the bottom edge; both
                        // end at the right edge.
                        canvas.drawText(
                                percentageString,
                                canvas.getWidth(),
                                canvas.getHeight() / 2,
                                textPaint1
                        );

                        canvas.drawText(
                                temperatureString,
                                canvas.getWidth(),
                                canvas.getHeight(),
                                textPaint2
                        );

                        // The battery drawable is squeezed into a 26x55 strip at the left and
                        // drawn last, over any text that reaches that far.
                        drawable.setBounds(0, 0, 26, 55);
                        drawable.draw(canvas);

                        tileIcon = Icon.createWithBitmap(bitmap);
                    }

                    // The battery tile is always set active, whatever the charge.
                    TileHelper.configureTile(deviceStatusTile,tileStatusString,tileStatusString,tileIcon,Tile.STATE_ACTIVE);
                }
            }else if(android.net.ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction()))
            {
                // The data saver broadcast only triggers a new check; the state is read by the
                // root shell task, not from the intent.
                checkRootAccess();
            } else {
                // Any other action is logged with the intent's URI form so it can be identified.
                Log.e(
                    logTag,
                    "unknown intent for receiver:" + intent.toUri(0)
                );
            }
        }
    };

    /**
     * Maps a Settings.Secure location mode to the tile: off gets the off icon and inactive state,
     * and each on mode gets the location icon with badge "1", "2" or "3" and active state.
     */
    public final void updateLocationTile(int newLocationMode) {
        String tileDescription;
        final Tile locationTile = getQsTile();

        if (locationTile != null) {

            // Default icon kept for an unmatched mode, which also leaves the tile state unchanged
            // and uses the generic label.
            Icon newTileIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon7);

            switch (newLocationMode) {
                case Settings.Secure.LOCATION_MODE_OFF:
                    newTileIcon = Icon.createWithResource(
                        getPackageName(),
                        R.drawable.ic_location_off_black_24dp
                    );

                    tileDescription = getResources().getString(R.string.sp_location_mode_off);
                    locationTile.setState(Tile.STATE_INACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:

                    newTileIcon = Icon.createWithBitmap(
                        createIconBadge(
                            R.drawable.ic_location_on_black_24dp,
                            24,
                            127,
                            "1"
                        )
                    );

                    tileDescription = getResources().getString(R.string.sp_location_mode_sensors_only);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:

                    newTileIcon = Icon.createWithBitmap(
                        createIconBadge(
                            R.drawable.ic_location_on_black_24dp,
                            24,
                            127,
                            "2"
                        )
                    );

                    tileDescription = getResources().getString(R.string.sp_location_mode_battery_saving);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:

                    newTileIcon = Icon.createWithBitmap(
                        createIconBadge(
                            R.drawable.ic_location_on_black_24dp,
                            24,
                            127,
                            "3"
                        )
                    );

                    tileDescription = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                default:
                    tileDescription = "QuickTile 7";
                    break;
            }

            // Label and content description are given the same text.
            TileLabelIconHelper.setTileLabelAndIcon(
                locationTile,
                tileDescription,
                tileDescription,
                newTileIcon
            );

        }
    }

    /**
     * Status 1 means data saver on, 0 off, and -66 is the value checkRootAccess and RootCheckTask
     * send when the root check is disabled or fails, shown as "Root Error".
     */
    public final void updateDataSaverTile(Integer status) {

        Icon tileIcon;

        String tileDescription;
        Tile dataSaverTile = getQsTile();

        if (dataSaverTile != null) {

            // Any other status keeps this default icon and the generic label, and leaves the state
            // as it was.
            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon7);

            switch (status) {
                case 1:
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                    tileDescription = getString(R.string.device_status_label_data_saver_on);
                    dataSaverTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 0:
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    tileDescription = getString(R.string.device_status_label_datasaver_off);
                    dataSaverTile.setState(Tile.STATE_INACTIVE);
                    break;
                case -66:
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                    dataSaverTile.setState(Tile.STATE_INACTIVE);
                    tileDescription = "Root Error";
                    break;
                default:
                    tileDescription = "QuickTile 7";
                    break;
            }

            TileLabelIconHelper.setTileLabelAndIcon(dataSaverTile, tileDescription, tileDescription, tileIcon);

        }
    }

    /**
     * Unlike the other update methods, the ringer tile is always configured active; only the icon
     * and label differ between normal, silent and vibrate.
     */
    public final void updateRingerTile(int newState) {

        String tileDescription;

        final Tile ringerTile = getQsTile();

        if (ringerTile != null) {

            Icon icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon7);

            switch (newState) {
                case AudioManager.RINGER_MODE_NORMAL:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                    tileDescription = getResources().getString(R.string.sp_normal);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                    tileDescription = getResources().getString(R.string.sp_silent);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    tileDescription = getResources().getString(R.string.sp_vibrate);
                    break;
                default:
                    tileDescription = "QuickTile 7";
                    break;
            }

            TileHelper.configureTile(
                ringerTile,
                tileDescription,
                tileDescription,
                icon,
                Tile.STATE_ACTIVE
            );

        }

    }

    /**
     * Sync status 0 is shown inactive with the disabled icon and 1 active with the sync icon;
     * other values keep the default icon and state.
     */
    public final void updateSyncTile(Integer newSyncState) {

        String tileDescription;
        Icon syncTileIcon;
        final Tile syncTile = getQsTile();

        if (syncTile != null) {

            syncTileIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon7);

            switch (newSyncState) {
                case 0:
                    syncTileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                    tileDescription = getString(R.string.device_status_label_sync_off);
                    syncTile.setState(Tile.STATE_INACTIVE);
                    break;
                case 1:
                    syncTileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    tileDescription = getString(R.string.device_status_label_sync_on);
                    syncTile.setState(Tile.STATE_ACTIVE);
                    break;
                default:
                    tileDescription = "QuickTile 7";
                    break;
            }

            TileLabelIconHelper.setTileLabelAndIcon(syncTile, tileDescription, tileDescription, syncTileIcon);
        }
    }

    /**
     * Opens the cycle database for the life of the service; it is needed by onClick for counting
     * entries.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        cycleDb = new QuickTileDbAdapter(getBaseContext());
        cycleDb.openDatabase();
        dataSource = new TileStatusProvider(getBaseContext());
        updateDelay = 0;
    }

    /**
     * Closes the database opened in onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        QuickTileDbAdapter db = cycleDb;
        if (db != null) {
            db.close();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }


    @Override
    public final void onTileAdded() {
        // Called when the tile is added to the Quick Settings
        super.onTileAdded();
    }

    @Override
    public final void onTileRemoved() {
        // Called when the tile is removed from the Quick Settings.
        super.onTileRemoved();
    }

    @Override
    public final void onStartListening() {
        // Called when the tile becomes visible to the user.
        // Put code here that you would like to be called when the user opens the parent that contains your tile.
        super.onStartListening();
        // Preferences are fetched again on every start so a changed cycle index or display setting
        // takes effect.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The query parameters select the row for tile key 7 and the stored cycle index, with 1
        // used when nothing is stored yet.
        Uri.Builder builder = QuickTile_DBProvider.cycleUri.buildUpon();

        builder.appendQueryParameter(
                "TILE_KEY",
                String.valueOf(7)
        );
        builder.appendQueryParameter(
                "CYCLE",
                String.valueOf(prefs.getInt(
                        "QT_TileCycle6",
                        1
                ))
        );

        Uri finalUri = builder.build();

        String[] columns = {
            "cycle_tile_key",
            "cycle_name",
            "cycle_icon",
            "cycle_icon_color",
            "cycle_linked"
        };

        CursorLoader cursorLoader = new CursorLoader(getBaseContext(),finalUri,columns, null, null, null);
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread instead of through a LoaderManager.
        Cursor cursor = cursorLoader.loadInBackground();

        // With no row the tile is left as it was, and the cursor is still closed below.
        if ((cursor != null) && (cursor.moveToFirst()==true)) {

            String cycle_name = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
            String cycle_icon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
            String cycle_icon_color = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
            linkedMode = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));

            // A positive linked value shows a live device status; otherwise the row's own icon and
            // name are shown.
            if (linkedMode > 0) {
                // check current status for linked function
                HashMap<String, String> resultMap = dataSource.getStatus(linkedMode);

                // register receivers
                IntentFilter filter = new IntentFilter("ERROR");

                // Each case paints the current status before registering; battery (4) only
                // registers, relying on ACTION_BATTERY_CHANGED being a sticky broadcast that is
                // delivered at once on registration.
                switch (linkedMode) {

                    case 1: // wifi
                        updateDelay = 0;
                        filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        updateWifiTile(
                            resultMap.get("status"),
                            resultMap.get("name"),
                            resultMap.get("rssi")
                        );
                        // Registration comes after the first paint, so later broadcasts only
                        // replace a tile that is already filled in.
                        registerReceiver(receiver, filter);
                        break;
                    case 2: // sound
                        updateDelay = 0;
                        filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                        updateRingerTile(Integer.valueOf(resultMap.get("status")));
                        registerReceiver(receiver, filter);
                        break;
                    case 3: // location
                        updateDelay = 0;
                        filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                        updateLocationTile(Integer.valueOf(resultMap.get("status")));
                        registerReceiver(receiver, filter);
                        break;
                    case 4: // device status
                        updateDelay = 0;
                        filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        registerReceiver(receiver, filter);
                        break;
                    case 5: // sync
                        // Sync registers no receiver; the 1000 ms delay is the one onClick hands
                        // to the status thread.
                        updateDelay = 1000;
                        updateSyncTile(Integer.valueOf(resultMap.get("status")));
                        break;
                    case 6: // datasaver
                        updateDelay = 0;
                        filter = new IntentFilter(android.net.ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                        // The data saver tile is painted asynchronously, when the root check task
                        // finishes or immediately with -66 when root checks are off.
                        checkRootAccess();
                        registerReceiver(receiver, filter);
                        break;
                    default:
                        break;
                }

                // Logs the mode and status that were just applied.
                Log.e(
                    logTag,
                    "modus: "
                    + resultMap.get("modus")
                    + " status: "
                    + resultMap.get("status")
                );

            } else if (cycle_icon != null) {
                // A plain row gets no receiver, so the next unregister in onStopListening throws
                // and is caught there.
                updateDelay = 0;

                // With null type and package, getIdentifier needs a fully qualified
                // "package:type/name" string and returns 0 when no such resource exists.
                int identifier = getResources().getIdentifier(
                    cycle_icon,
                    null,
                    null
                );

                // fall back to the default tile icon when the resource is unknown
                if (identifier == 0) {
                    identifier = R.drawable.quicktile_icon7;
                }

                final Tile tile = getQsTile();
                if (tile != null) {
                    Icon icon;
                    // A "txt#" prefix means the rest of the string is rendered as a bitmap, for
                    // example "txt#AB" draws "AB"; this branch does not change the tile state.
                    if (cycle_icon.startsWith("txt#")) {
                        QuickTileSetupActivity setup = new QuickTileSetupActivity(getBaseContext());
                        Bitmap iconbitmap = setup.renderEmojiBitmap(cycle_icon.substring(4));
                        icon = Icon.createWithBitmap(iconbitmap);
                    } else {
                        icon = Icon.createWithResource(
                            getBaseContext(),
                            identifier
                        );

                        // Only a color string equal to "ffffffff" makes the tile active; any other
                        // stored color shows it inactive.
                        tile.setState(
                                (cycle_icon_color.equals("ffffffff") ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE)
                        );
                    }

                    tile.setLabel(cycle_name);
                    tile.setIcon(icon);
                    tile.setContentDescription(cycle_name);
                    tile.updateTile();
                }
            }
        }

        // The cursor is closed whether or not a row was read.
        if (cursor != null) {
            cursor.close();
        }
    }



    @Override
    public final void onStopListening() {
        // Called when the Quick Settings parent is no longer visible to the user, such as when another tab or the
        // app itself is opened.

        // Useful to prompt for input when Quick Settings is visible, and then dismiss that prompt when it is not longer visible.
        super.onStopListening();

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as after sync or plain-icon rows, so the exception is swallowed.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // could be already closed
        }
    }
    
    @Override
    public final void onClick() {
        super.onClick();
        // Tile key "7" passed to QuickTileRun as the single scheme key.
        ArrayList<String> scheme_KEY_LIST = new ArrayList<>();
        scheme_KEY_LIST.add(String.valueOf(7));

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // update cycle count
        int tileCycle = prefs.getInt(
            "QT_TileCycle6",
            1
        );

        // Holds the index read before it is advanced, so QuickTileRun receives the cycle that was
        // showing when the tile was clicked.
        ArrayList<Integer> tileCycleList = new ArrayList<>();
        tileCycleList.add(tileCycle);
        SharedPreferences.Editor editor = prefs.edit();

        // The index wraps: with 3 entries it goes 1, 2, 3, 1; with a count of 0, 1 is not below 0
        // and the index stays 1.
        if (tileCycle < cycleDb.countEntries(4, 7, "cycle_table")) {
            editor.putInt("QT_TileCycle6", tileCycle + 1);
        } else {
            editor.putInt("QT_TileCycle6", 1);
        }

        // The new index is stored before onStartListening reads it back in the restart below.
        editor.commit();

        onStopListening(); // unregisters the receiver of the cycle shown so far
        // Loads the row for the new index, paints it, registers its receiver and updates
        // linkedMode, which the sync check below reads.
        onStartListening();

        // With this setting, unlockAndRun asks the user to unlock the device before the activity
        // is launched.
        boolean unlockAndFire = prefs.getBoolean(
            "quicktile_unlockandfire",
            false
        );

        if (unlockAndFire) {
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    launchRunActivity(scheme_KEY_LIST, tileCycleList);
                }
            });
        } else {
            launchRunActivity(scheme_KEY_LIST, tileCycleList);
        }

        // Sync shows a half-transparent "..." with an empty label at once, then passes this
        // service, the delay and the mode to a background thread.
        if (linkedMode == 5) {
            int sleepTime = updateDelay;
            final Tile tile = getQsTile();
            tile.setIcon(Icon.createWithBitmap(createTextBitmap("...", 127)));
            tile.setLabel("");
            tile.updateTile();

            Tile7StatusRunnable runnable = new Tile7StatusRunnable(this, sleepTime, linkedMode);
            Thread tileUpdateThread = new Thread(runnable);
            tileUpdateThread.setName("myTileUpdateThread");
            tileUpdateThread.start();
        }
    }

    /**
     * Starts QuickTileRun in mode 10 with the tile key and cycle lists; NEW_TASK is required
     * because a service, not an activity, starts it, and CLEAR_TASK drops any earlier task.
     */
    public final void launchRunActivity(
        ArrayList<String> scheme_KEY_LIST,
        ArrayList<Integer> tileCycleList) {
        Intent intent = new Intent(this, QuickTileRun.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(
            "QUICKTILERUN_MODE",
            10
        );
        intent.putExtra("SCHEME_KEY_LIST", scheme_KEY_LIST);
        intent.putExtra("TILE_RUNCYCLE", tileCycleList);
        // send parameters to QuickTileRun.java

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // With "fireandclose" set, startActivityAndCollapse also closes the Quick Settings panel.
        if (prefs.getBoolean("fireandclose", false) == true) {
            startActivityAndCollapse(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Reads the data saver state through a root shell in doInBackground, then repaints the tile
     * from onPostExecute; each check needs a new instance, as an AsyncTask can execute only once.
     */
    public final class RootCheckTask extends AsyncTask<Integer, Integer, RootCheckResult> {
        @Override
        public final RootCheckResult doInBackground(Integer[] objects) {
            // Check data saver state
            RootCheckResult shellResult;
            try {
                
                // exec throws IOException when no su binary can be started, giving a failed result
                // below.
                Process process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                final DataInputStream osRes = new DataInputStream(process.getInputStream());

                os.writeBytes("cmd netpolicy get restrict-background \n"); //This will contain info about is datasaver enabled or not
                os.flush();
                // Sending exit ends the shell so waitFor can return; the output is read only after
                // the process has finished.
                os.writeBytes("exit\n");
                os.flush();
                process.waitFor();

                String data_saver_status = readStreamToString(
                    osRes,
                    Charset.defaultCharset()
                );

                // Any output containing "enabled" counts as data saver on; any other output from a
                // shell that ran counts as off.
                if (data_saver_status.contains("enabled")) {
                    shellResult = new RootCheckResult(true, true);
                }else{
                    shellResult = new RootCheckResult(true, false);
                }
            } catch (IOException e) {
                // An I/O failure marks the check unsuccessful, which the tile shows as a root
                // error.
                shellResult = new RootCheckResult(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check","root broadcast error 2");
                shellResult = new RootCheckResult(false, false);
            }

            return shellResult;
        }

        @Override
        public final void onPostExecute(RootCheckResult result) {
            super.onPostExecute(result);
            // A successful result maps to status 1 or 0; a failed one to -66.
            if (result.success) {
                try {
                    updateDataSaverTile(result.dataSaverEnabled ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                updateDataSaverTile(-66);
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

    }
    /**
     * Carries the two outcomes of the root check; success says the shell ran, dataSaverEnabled
     * what its output reported.
     */
    public final class RootCheckResult{
        public Boolean success;
        public Boolean dataSaverEnabled;

        public RootCheckResult(final boolean success, final boolean enabled){
            this.success = success;
            this.dataSaverEnabled = enabled;
        }
    }

    /**
     * When the "ROOT_CHECK" preference is off, the tile is marked with -66 at once and no shell is
     * started; it reads the prefs field, so onStartListening must have set it.
     */
    public final void checkRootAccess(){
        boolean rootCheckEnabled = prefs.getBoolean("ROOT_CHECK", false);

        if (rootCheckEnabled) {
            new RootCheckTask().execute();
        } else {
            updateDataSaverTile(-66);
        }
    }

    /**
     * Paints the wifi tile from state name, SSID and RSSI strings, used both for the first paint
     * in onStartListening and by the receiver.
     */
    public final void updateWifiTile(String connectionStatus, String name, String intensity) {

        WifiManager wifiManager = ((WifiManager) getBaseContext().getSystemService(WIFI_SERVICE));
        Tile wifiTile;
        Icon tileIcon;
        int signalLevel = 0;

        wifiTile = getQsTile();

        try {
            // A null or non-numeric intensity leaves the signal at 0.
            signalLevel = Integer.valueOf(intensity);
        } catch (NumberFormatException e) {
            // whatever; stay at 0
        }

        if (wifiTile != null) {

            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon7);

            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(connectionStatus)) {

                // Maps the RSSI in dBm to one of five levels, 0 to 4, each selecting the matching
                // bar icon.
                int signalLevelCalculated = WifiManager.calculateSignalLevel(
                    signalLevel,
                    5
                );

                switch (signalLevelCalculated) {
                    case 0:
                        tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        break;
                    case 1:
                        tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                        break;
                    case 2:
                        tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
                        break;
                    case 3:
                        tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                        break;
                    case 4:
                        tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                        break;
                    default:
                        // A negative level also replaces the name with the generic label.
                        if (signalLevelCalculated < 0) {
                            name = "QuickTile 7";
                            tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        }
                        break;
                }

                wifiTile.setState(Tile.STATE_ACTIVE);

            } else if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(connectionStatus)) {

                // Disconnected with wifi switched on shows the empty-bars icon with a "?" badge
                // and stays active; with wifi off it shows the off icon and goes inactive.
                if (wifiManager.isWifiEnabled() == true) {
                    tileIcon = Icon.createWithBitmap(
                        createIconBadge(
                            R.drawable.ic_signal_wifi_0_bar_black_24dp,
                            40,
                            255,
                            "?"
                        )
                    );
                    wifiTile.setState(Tile.STATE_ACTIVE);
                } else {
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    wifiTile.setState(Tile.STATE_INACTIVE);
                }

                // No SSID is shown unless connected.
                name = "";
            } else {

                // Any other state, such as connecting, is treated the same way as disconnected.
                if (wifiManager.isWifiEnabled() == true) {

                    tileIcon = Icon.createWithBitmap(
                        createIconBadge(
                            R.drawable.ic_signal_wifi_0_bar_black_24dp,
                            40,
                            255,
                            "?"
                        )
                    );

                    wifiTile.setState(Tile.STATE_ACTIVE);

                } else {
                    tileIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    wifiTile.setState(Tile.STATE_INACTIVE);
                }

                name = "";
            }

            // A null name leaves the previous label; quotes are stripped because getSSID returns
            // SSIDs in double quotes, so "\"HomeNet\"" becomes HomeNet.
            if (name != null) {
                name = name.replace("\"", "");
                wifiTile.setLabel(name);
                wifiTile.setContentDescription(name);
            }
            wifiTile.setIcon(tileIcon);
            wifiTile.updateTile();
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so lines "a" and "b"
     * give "ab"; on a read error it prints the trace and returns what was read so far, and closing
     * the reader also closes the stream.
     */
    public static String readStreamToString(DataInputStream stream, Charset charset) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        StringBuilder stringBuilder = new StringBuilder(1024);
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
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
        return stringBuilder.toString();
    }
    
}
