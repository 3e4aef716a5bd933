/*
 * Drives quick-settings tile 3. Each time the tile starts listening, it reads the current cycle
 * entry for tile key 3 from a content provider. That entry either mirrors a device status (Wi-Fi,
 * ringer, location, battery, sync or data saver) or supplies a custom label and icon to show. For
 * status modes, one shared receiver is registered for the matching broadcasts and calls the same
 * update methods that set icon, label and state; onStopListening unregisters it. A click advances
 * the stored cycle number, restarts listening so the next entry appears, and launches the run
 * activity with the entry that was showing. The data-saver state is read through a root shell on a
 * background task.
 */
package com.norvato.quicktile;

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

import format.UnitFormatter;
import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.TileStatusProvider;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.DelayedTile3StatusRefresh;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class QuickTileService_Tile3 extends TileService {
    public String logTag = "QuickTileService";
    /**
     * A single receiver instance serves every mode, so onStopListening can unregister it by
     * reference without knowing which filter was registered for the current cycle.
     */
    public final TileEventReceiver receiver = new TileEventReceiver();
    /**
     * Opened in onCreate and closed in onDestroy; onClick asks it for the cycle count, so it has
     * to stay open for as long as the service can receive clicks.
     */
    public QuickTileDbAdapter db;
    /**
     * Delay handed to the delayed refresh thread after a click. The sync mode sets it to 1000,
     * while the other modes and the custom-icon branch reset it to 0.
     */
    public int refreshDelay;
    public TileStatusProvider statusProvider;
    /**
     * Assigned in onStartListening, onClick and launchQuickTileRun. The receiver and
     * refreshDataSaver read it without loading it themselves, so they depend on onStartListening
     * having run first.
     */
    public SharedPreferences prefs;
    /**
     * Linked mode of the cycle entry shown last, taken from cycle_linked: 1 Wi-Fi, 2 ringer, 3
     * location, 4 battery, 5 sync, 6 data saver, and zero or less for a custom icon. onClick reads
     * it after restarting to detect sync.
     */
    public int mode;

    /**
     * Constructor of tile
     */
    public QuickTileService_Tile3() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The database and status provider are built once per service instance, before any
        // listening or click callback needs them.
        db = new QuickTileDbAdapter(getBaseContext());
        db.openDatabase();
        statusProvider = new TileStatusProvider(getBaseContext());
        refreshDelay = 0;
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Cycle numbers start at 1, and onClick writes the next number under this same key, so
        // both methods must use one key.
        final int tileCycle = prefs.getInt("QT_TileCycle2", 1);
        // The provider is asked for the row matching tile key 3 and the current cycle number; only
        // the first row of the result is used.
        Uri uri = QuickTile_DBProvider.cycleUri.buildUpon()
                .appendQueryParameter("TILE_KEY", String.valueOf(3))
                .appendQueryParameter("CYCLE", String.valueOf(tileCycle)).build();
        String[] tableColumns = new String[]{"cycle_tile_key", "cycle_name", "cycle_icon", "cycle_icon_color", "cycle_linked"};
        // Calling loadInBackground directly runs the query synchronously on the calling thread
        // instead of through a loader manager.
        Cursor cy = new CursorLoader(getBaseContext(), uri, tableColumns, null, null, null).loadInBackground();
        if (cy != null) {
            if (cy.moveToFirst()) {
                final String cycleName = cy.getString(cy.getColumnIndexOrThrow("cycle_name"));
                String cycleIcon = cy.getString(cy.getColumnIndexOrThrow("cycle_icon"));
                String cycleIconColor = cy.getString(cy.getColumnIndexOrThrow("cycle_icon_color"));
                // A value above zero links the tile to a live device status; otherwise the row's
                // own name, icon and color are shown.
                mode = cy.getInt(cy.getColumnIndexOrThrow("cycle_linked"));
                if (mode > 0) {

                    // The provider returns string values under status, name and rssi. The
                    // Integer.valueOf calls below need status to be a decimal string for modes 2,
                    // 3 and 5.
                    final HashMap<String, String> statusHashMap = statusProvider.getStatus(mode);
                    IntentFilter filter = new IntentFilter("ERROR");
                    switch (mode) {
                        case 1: //WIFI
                            refreshDelay = 0;
                            // Network state, signal strength and supplicant broadcasts are all
                            // registered so the bars and label follow both connection changes and
                            // signal changes.
                            filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                            updateWifiTile(statusHashMap.get("status"), statusHashMap.get("name"), statusHashMap.get("rssi"));
                            registerReceiver(receiver, filter);
                            break;
                        case 2: //Sound/Ringer
                            refreshDelay = 0;
                            filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                            updateRingerTile(Integer.valueOf(statusHashMap.get("status")));
                            registerReceiver(receiver, filter);
                            break;
                        case 3: //Location
                            refreshDelay = 0;
                            filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                            updateLocationTile(Integer.valueOf(statusHashMap.get("status")));
                            registerReceiver(receiver, filter);
                            break;
                        case 4: //Battery
                            refreshDelay = 0;
                            // No immediate update here: ACTION_BATTERY_CHANGED is sticky, so
                            // registering delivers the last battery intent to the receiver
                            // straight away, and the receiver draws the tile.
                            filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            registerReceiver(receiver, filter);
                            break;
                        case 5: // Sync
                            // Sync registers no receiver at all. The 1000 ms delay is what onClick
                            // later passes to the delayed refresh thread.
                            refreshDelay = 1000;
                            updateSyncTile(Integer.valueOf(statusHashMap.get("status")));
                            break;
                        case 6: //Data Saver
                            refreshDelay = 0;
                            filter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                            // The data-saver state comes from refreshDataSaver, which may update
                            // the tile later from the root check's onPostExecute rather than right
                            // here.
                            refreshDataSaver();
                            registerReceiver(receiver, filter);
                            break;
                    }
                    Log.e(logTag, "modus: " + statusHashMap.get("modus") + " status: " + statusHashMap.get("status"));
                } else if (cycleIcon != null) {
                    refreshDelay = 0;
                    // getIdentifier with null type and package needs a full package:type/name
                    // string. A result of 0 means no such resource, and the default tile icon is
                    // used instead.
                    int drawableID = getResources().getIdentifier(cycleIcon, null, null);
                    Icon icon = null;
                    if (drawableID == 0) {
                        drawableID = R.drawable.quicktile_icon3;
                    }
                    Tile tile = this.getQsTile();
                    if (tile != null) {
                        // A txt# prefix marks text instead of a drawable: for txt#abc, only abc is
                        // rendered to a bitmap. In this branch the tile state is not touched and
                        // keeps its previous value.
                        if (cycleIcon.startsWith("txt#")) {
                            QuickTileSetupActivity qs = new QuickTileSetupActivity(getBaseContext());
                            icon = Icon.createWithBitmap(qs.renderEmojiBitmap(cycleIcon.substring(4)));
                        } else {
                            icon = Icon.createWithResource(getBaseContext(), drawableID);
                            // Only the exact string ffffffff marks the tile active; any other
                            // color string makes it inactive.
                            if (cycleIconColor.equals("ffffffff"))
                                tile.setState(Tile.STATE_ACTIVE);
                            else tile.setState(Tile.STATE_INACTIVE);

                        }
                        tile.setLabel(cycleName);
                        tile.setIcon(icon);
                        tile.setContentDescription(cycleName);
                        tile.updateTile();
                    }
                }
            }
            // The cursor is closed whether or not a row was found.
            cy.close();
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        /*
         * Tile is no longer listening, don't receive events anymore
         */
        try {
            // unregisterReceiver throws when nothing is registered, for example after a sync or
            // custom-icon cycle. The exception is swallowed so that stopping works in every mode.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }


    /**
     * Draws a white text centered on a bitmap.
     */
    public static Bitmap createTextBitmap(String text, int alpha) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(alpha);
        textPaint.setElegantTextHeight(true);
        // The five-character string 100 % is the only text given a smaller size, 44 instead of 56.
        PaintStyler.applyTextStyle(textPaint, Paint.Align.CENTER, true, 56.0f);
        if (text.equals("100 %"))
            textPaint.setTextSize(44F);
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With center alignment, x is the middle of the 120-pixel width, 60. Baseline 48 of the
        // 60-pixel height leaves 12 pixels below the text.
        canvas.drawText(text, canvas.getWidth() / 2, 48F, textPaint);
        return bitmap;
    }

    /**
     * Draws an icon with a white text overlay in its bottom right corner.
     */
    public final Bitmap createLabelledIcon(int drawable, int fontSize, int alpha, String textOverlay) {
        Drawable d = getDrawable(drawable);
        Paint paint = PaintFactory.create(Color.WHITE, alpha);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        paint.setTextSize(fontSize);
        // The bitmap takes the drawable's intrinsic size, so fontSize is measured in the same
        // pixels as the icon.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // With right alignment, x equal to the width and a baseline equal to the height pin the
        // text to the bottom-right corner. The drawable is drawn afterwards, so it paints over the
        // text wherever the two overlap.
        canvas.drawText(textOverlay, canvas.getWidth(), canvas.getHeight(), paint);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }


    public final void updateWifiTile(String connectionStatus, String name, String rssi) {
        WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE);
        int rssiInt = 0;
        Icon icon = null;
        Tile tile = this.getQsTile();
        try {
            // A missing or non-numeric rssi leaves rssiInt at 0 instead of failing the update.
            rssiInt = Integer.valueOf(rssi);
        } catch (NumberFormatException ignored) {
        }
        if (tile != null) {
            icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon3);
            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(connectionStatus)) {
                // Sorts the signal into five levels, 0 to 4, each mapped to a bar icon. For
                // example, -50 dBm is at or above the platform's strongest threshold and gives
                // level 4.
                int level = WifiManager.calculateSignalLevel(rssiInt, 5);
                if (level > -1) {
                    switch (level) {
                        case 1:
                            icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                            break;

                        case 2:
                            icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);

                            break;

                        case 3:
                            icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                            break;

                        case 4:
                            icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                            break;
                        case 0:
                        default:
                            icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                            break;

                    }
                } else {
                    // A negative level falls back to the zero-bar icon and replaces the network
                    // name with the fixed fallback label.
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                    name = "QuickTile 3";

                }
                tile.setState(Tile.STATE_ACTIVE);
            } else {

                // Disconnected and intermediate states are handled alike. With Wi-Fi off, the tile
                // shows the off icon and goes inactive; with Wi-Fi on, it shows the zero-bar icon
                // badged with ? and stays active.
                if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(connectionStatus)) {
                    if (!wifiManager.isWifiEnabled()) {
                        icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);

                        tile.setState(Tile.STATE_INACTIVE);
                    } else {
                        icon = Icon.createWithBitmap(createLabelledIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));

                        tile.setState(Tile.STATE_ACTIVE);
                    }
                } else {
                    if (!wifiManager.isWifiEnabled()) {
                        icon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);

                        tile.setState(Tile.STATE_INACTIVE);
                    } else {
                        icon = Icon.createWithBitmap(createLabelledIcon(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                        tile.setState(Tile.STATE_ACTIVE);

                    }
                }
                // The label is cleared whenever the state is anything other than connected.
                name = "";
            }
            if (name != null) {
                // WifiInfo returns SSIDs wrapped in double quotes, which are stripped before the
                // name becomes the label. A null name leaves the previous label in place.
                name = name.replace("\"", "");
                tile.setLabel(name);
                tile.setContentDescription(name);
            }

            tile.setIcon(icon);
            tile.updateTile();
        }
    }


    /**
     * Maps the AudioManager ringer mode to a label and icon. An unknown value, such as the -1
     * default from the receiver, keeps the fallback label and default icon. The tile is set active
     * in every case.
     */
    public final void updateRingerTile(int status) {
        Tile tile = this.getQsTile();
        String statusName = "QuickTile 3";
        Icon icon = null;
        if (tile != null) {
            icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon3);
            switch (status) {
                case AudioManager.RINGER_MODE_SILENT:
                    statusName = getResources().getString(R.string.sp_silent);
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    statusName = getResources().getString(R.string.sp_vibrate);
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    statusName = getResources().getString(R.string.sp_normal);
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                    break;
            }
            TileHelper.configureTile(tile, statusName, statusName, icon, Tile.STATE_ACTIVE);
        }
    }

    /**
     * Values 0 to 3 follow the Settings.Secure location modes. Modes 1 to 3 badge the location
     * icon with the mode digit at half alpha, 127. Mode 0 shows the off icon and makes the tile
     * inactive. Any other value keeps the default icon and leaves the state unchanged.
     */
    public final void updateLocationTile(int mode) {
        Tile locationTile = this.getQsTile();
        String statusString = "QuickTile 3";
        Icon icon = null;
        if (locationTile != null) {
            icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon3);
            switch (mode) {
                case 3:
                    icon = Icon.createWithBitmap(createLabelledIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    statusString = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 2:
                    icon = Icon.createWithBitmap(createLabelledIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    statusString = getResources().getString(R.string.sp_location_mode_battery_saving);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 1:

                    icon = Icon.createWithBitmap(createLabelledIcon(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    statusString = getResources().getString(R.string.sp_location_mode_sensors_only);
                    locationTile.setState(Tile.STATE_ACTIVE);
                    break;
                case 0:
                    statusString = getResources().getString(R.string.sp_location_mode_off);
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_location_off_black_24dp);
                    locationTile.setState(Tile.STATE_INACTIVE);
                    break;
                default:
                    break;

            }
            TileLabelIconHelper.setTileLabelAndIcon(locationTile, statusString, statusString, icon);
        }
    }

    /**
     * A mode of 1 means sync is on and the tile is active; 0 means off and inactive. Any other
     * value keeps the fallback label and default icon without changing the state.
     */
    public final void updateSyncTile(Integer mode) {
        Tile tile = this.getQsTile();
        String statusString = "QuickTile 3";
        Icon icon = null;
        if (tile != null) {
            icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon3);
            switch (mode) {
                case 1:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    statusString = getString(R.string.device_status_label_sync_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 0:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                    statusString = getString(R.string.device_status_label_sync_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, statusString, statusString, icon);
        }
    }

    /**
     * A mode of -66 is the value refreshDataSaver and RootCheckTask pass when the root check is
     * turned off or failed. It is shown as an error icon labelled Root Error. A mode of 1 or 0
     * means data saver on or off.
     */
    public final void updateDataSaverTile(Integer mode) {
        Tile tile = this.getQsTile();
        String statusString = "QuickTile 3";
        Icon icon = null;
        if (tile != null) {
            icon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon3);
            switch (mode) {
                case 1:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                    statusString = getString(R.string.device_status_label_data_saver_on);
                    tile.setState(Tile.STATE_ACTIVE);
                    break;
                case 0:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    statusString = getString(R.string.device_status_label_datasaver_off);
                    tile.setState(Tile.STATE_INACTIVE);
                    break;
                case -66:
                    icon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                    tile.setState(Tile.STATE_INACTIVE);
                    statusString = "Root Error";
                    break;
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, statusString, statusString, icon);
        }
    }


    @Override
    public void onClick() {
        super.onClick();
        // Both lists capture the tile key and the cycle shown before it advances, so the run
        // activity receives the entry that was on screen when tapped.
        final ArrayList<String> keyList = new ArrayList<String>();
        keyList.add(String.valueOf(3));
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        final int currentCycle = prefs.getInt("QT_TileCycle2", 1);
        final ArrayList<Integer> cycleList = new ArrayList<Integer>();
        cycleList.add(currentCycle);
        SharedPreferences.Editor editor = prefs.edit();
        // Wraps around after the last entry: with three entries, cycle 1 becomes 2, 2 becomes 3,
        // and 3 returns to 1.
        if (currentCycle < db.countEntries(4, 3, "cycle_table"))
            editor.putInt("QT_TileCycle2", currentCycle + 1);
        else
            editor.putInt("QT_TileCycle2", 1);
        // commit writes synchronously, so the onStartListening call below reads the new cycle
        // number.
        editor.commit();
        onStopListening(); // unregisters the receiver of the cycle shown so far
        // Restarting loads the new cycle's row, updates the tile and registers whatever receiver
        // that entry's mode needs.
        onStartListening();
        if (prefs.getBoolean("quicktile_unlockandfire", false)) {
            // With the preference on, unlockAndRun holds the launch until the device is unlocked.
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    launchQuickTileRun(keyList, cycleList);
                }
            });
        } else {
            launchQuickTileRun(keyList, cycleList);
        }
        // By this point, mode belongs to the new cycle set by the restart above. For sync, a
        // half-transparent ... placeholder replaces the icon and label, and a thread receives the
        // delay and mode for a later refresh.
        if (this.mode == 5) {
            int delayedReturn = this.refreshDelay;
            Tile tile = this.getQsTile();
            tile.setIcon(Icon.createWithBitmap((this.createTextBitmap("...", 127))));
            tile.setLabel("");
            tile.updateTile();
            DelayedTile3StatusRefresh tileStatusProvider = new DelayedTile3StatusRefresh(this, delayedReturn, this.mode);
            Thread thread = new Thread(tileStatusProvider);
            thread.setName("myTileUpdateThread");
            thread.start();
        }

    }

    public final void launchQuickTileRun(final ArrayList<String> keyList, final ArrayList<Integer> cycleList) {
        final Intent intent = new Intent(QuickTileService_Tile3.this, QuickTileRun.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
        // replaces any earlier task of that activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The run activity receives mode 10, the tile key list and the cycle list that onClick
        // built.
        intent.putExtra("QUICKTILERUN_MODE", 10);
        intent.putExtra("SCHEME_KEY_LIST", keyList);
        intent.putExtra("TILE_RUNCYCLE", cycleList);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With fireandclose set, startActivityAndCollapse also closes the quick-settings panel as
        // the activity starts.
        if (prefs.getBoolean("fireandclose", false)) {
            startActivityAndCollapse(intent);
        } else
            startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy without a completed onCreate; otherwise the adapter
        // opened there is closed.
        if (db != null)
            db.close();
    }

    /**
     * All events this class is interested in
     */
    private final class TileEventReceiver extends BroadcastReceiver {
        /**
         * Create a new TileEventReceiver
         */
        private TileEventReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Dispatches on the broadcast action and calls the same update methods that
            // onStartListening uses for the first draw.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                int rssi = 0;
                String name = "";
                // Only Wi-Fi network info is handled. SSID and rssi are read only for a connected
                // state that carries a WifiInfo extra; every other case passes an empty name and
                // 0.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (wifiInfo != null) {
                            name = wifiInfo.getSSID();
                            rssi = wifiInfo.getRssi();
                        }
                        updateWifiTile(detailedState.toString(), name, String.valueOf(rssi));
                    } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                        updateWifiTile(detailedState.toString(), name, String.valueOf(rssi));
                    } else {
                        updateWifiTile(detailedState.toString(), name, String.valueOf(rssi));
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Signal and supplicant broadcasts do not carry a full status here, so the
                // provider is queried again for the Wi-Fi values.
                final HashMap<String, String> statusHashMap2 = statusProvider.getStatus(1);
                updateWifiTile(statusHashMap2.get("status"), statusHashMap2.get("name"), statusHashMap2.get("rssi"));

            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // The value is -1 when the extra is missing, and updateRingerTile treats it as
                // unknown.
                int soundMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                updateRingerTile(soundMode);

            } else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // The location broadcast carries no mode value that is read here, so the provider
                // is asked for the current location status.
                final HashMap<String, String> statusHashMap3 = statusProvider.getStatus(3);
                updateLocationTile(Integer.valueOf(statusHashMap3.get("status")));
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {

                BatteryManager mBatteryManager = (BatteryManager) getBaseContext().getSystemService(Context.BATTERY_SERVICE);
                int chargingIcon = intent.getIntExtra("icon-small", R.drawable.ic_battery_alert_black_24dp);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 100);
                // Temperature arrives in tenths of a degree Celsius. A value of 312 becomes
                // 31.2°C; in Fahrenheit, 31.2 × 1.8 + 32 = 88.16, which is formatted as 88.2°F.
                final float temperatureFl = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // The percentage is level divided by scale, truncated: level 45 on scale 50 gives
                // 90. The scale defaults to 100 when the extra is absent.
                final int pct = (int) ((level / (float) scale) * 100);
                Tile tile = getQsTile();

                String temperatureString = Float.toString(temperatureFl) + "\u00B0C";
                if (prefs.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    float temperatureFAHRENHEIT = temperatureFl * 1.8F + 32;
                    temperatureString = String.format(Locale.US, "%.1f", temperatureFAHRENHEIT) + "\u00B0F";

                }

                if (tile != null) {
                    Icon iconWithPercentage = null;
                    // The label defaults to the formatted voltage. In the percentage-only variant,
                    // the icon shows the percentage and the label carries voltage and temperature
                    // instead.
                    String percentageString = UnitFormatter.format(voltage, "mV");
                    if (prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        iconWithPercentage = Icon.createWithBitmap(createTextBitmap(pct + " %", 255));
                        percentageString = voltage + "mV " + temperatureString;
                    } else {
                        String text = UnitFormatter.format(pct, " %");
                        Drawable mBatteryDrawable = getDrawable(chargingIcon);
                        Paint paint = PaintFactory.create(Color.WHITE, 255);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        paint.setFakeBoldText(true);
                        paint.setTextSize(28F);

                        Paint smallerPaint = new Paint();
                        smallerPaint.setColor(Color.WHITE);
                        smallerPaint.setAlpha(127);

                        PaintStyler.applyTextStyle(smallerPaint, Paint.Align.RIGHT, true, 24);


                        // Builds a 120x55 composite: the percentage right-aligned at baseline 27
                        // (half of 55 in integer division), the temperature at baseline 55, and
                        // the battery drawable squeezed into the left 26 pixels.
                        Bitmap bitmap = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawText(text, canvas.getWidth(), canvas.getHeight() / 2, paint);
                        canvas.drawText(temperatureString, canvas.getWidth(), canvas.getHeight(), smallerPaint);
                        mBatteryDrawable.setBounds(0, 0, 26, 55);
                        mBatteryDrawable.draw(canvas);

                        iconWithPercentage = Icon.createWithBitmap(bitmap);

                    }

                    TileHelper.configureTile(tile, percentageString, percentageString, iconWithPercentage, Tile.STATE_ACTIVE);
                }
            } else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
                refreshDataSaver();
            } else {
                // Any action not matched above is only logged; the tile is left as it was.
                Log.e(logTag, "unknown intent for receiver:" + intent.toUri(0));
            }
        }

    }


    /**
     * Reads the data-saver setting through a su shell off the main thread. The tile is then
     * updated in onPostExecute, which runs on the main thread.
     */
    public final class RootCheckTask extends AsyncTask<Integer, Integer, RootResult> {
        @Override
        public final RootResult doInBackground(Integer[] params) {
            try {
                Process suProcess = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
                DataInputStream osRes = new DataInputStream(suProcess.getInputStream());
                // execute the command
                os.writeBytes("cmd netpolicy get restrict-background \n");
                os.flush();
                // exit
                os.writeBytes("exit\n");
                os.flush();
                // let the process finish
                suProcess.waitFor();
                String output = readStream(osRes, Charset.defaultCharset());
                // The second flag records whether the shell output contains the word enabled,
                // which updateDataSaverTile later shows as data saver on.
                if (output.contains("enabled")) {
                    return new RootResult(true, true);
                } else
                    return new RootResult(true, false);
            } catch (IOException ex) {
                // Ignore.
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
            }
            // Any exception, including su being absent, produces success false, which
            // onPostExecute turns into the root error tile.
            return new RootResult(false, false);
        }


        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public final void onPostExecute(RootResult rootResult) {
            super.onPostExecute(rootResult);
            if (rootResult.success) {

                try {
                    // A true flag maps to 1, data saver on, and false maps to 0.
                    updateDataSaverTile((rootResult.rooted ? 1 : 0));
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else {
                updateDataSaverTile(-66);


            }
        }

    }

    public final void refreshDataSaver() {
        // Without the ROOT_CHECK preference, no shell is started and the tile shows the root error
        // at once. prefs must already be set; onStartListening assigns it before reaching here.
        if (prefs.getBoolean("ROOT_CHECK", false)) {
            //use root to read the data saver state
            new RootCheckTask().execute();
        } else {
            //update to not rooted
            updateDataSaverTile(-66);
        }
    }

    /**
     * Result of the root data saver check
     */
    public final class RootResult {
        /**
         * Both fields are boxed from the constructor's primitive arguments, so neither is ever
         * null.
         */
        public Boolean success, rooted;

        /**
         * Class constructor
         */
        public RootResult(boolean success, boolean rooted) {
            this.success = success;
            this.rooted = rooted;
        }
    }

    /**
     * Lines are joined without separators, so output a and b on two lines becomes ab, which is
     * enough for a contains check. On a read error, the text read so far is returned. The reader,
     * and with it the stream, is closed in the finally block.
     */
    public static String readStream(DataInputStream st, Charset charset) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(st, charset));
        StringBuilder buffer = new StringBuilder(1024);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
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
        return buffer.toString();
    }


}
