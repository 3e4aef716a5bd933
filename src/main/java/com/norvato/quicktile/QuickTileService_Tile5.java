/*
 * Runs one Quick Settings tile. The tile shows either a user-defined cycle entry (name and icon)
 * or the live device state that entry is linked to: Wi-Fi, ringer, location, battery, sync or data
 * saver. onStartListening reads the current cycle number from the shared preference
 * "QT_TileCycle4" and queries the cycle provider for that row. When the row is linked, it draws
 * the current state through an apply method and registers the single TileStateReceiver for the
 * matching broadcasts, so later changes redraw the tile. onClick advances the stored cycle, reruns
 * the listening steps for the new cycle and launches QuickTileRun. onCreate must run first because
 * it builds the database adapter and status provider that both paths use.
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
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import paint.PaintFactory;
import androidx.loader.content.CursorLoader;

import app.quicktile.ui.DelayedTile5StatusRefresh;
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
import java.util.Locale;

public class QuickTileService_Tile5 extends TileService {
    public static final int defaultCode = 0;
    /**
     * Opened in onCreate and closed in onDestroy. onClick uses it only to count the cycle entries,
     * which sets where the cycle wraps.
     */
    public QuickTileDbAdapter cycleDatabase;
    /**
     * One instance for the whole service life, so that onStopListening can unregister exactly what
     * onStartListening registered, whichever broadcasts it was filtering.
     */
    public TileStateReceiver stateReceiver;
    /**
     * Supplies a string map with keys such as "status", "name" and "rssi" for a linked status
     * kind. It is used both when listening starts and on broadcasts that carry no usable state of
     * their own.
     */
    public TileStatusProvider statusRepository;
    /**
     * Reloaded from the default shared preferences in onClick, onStartListening and
     * launchRunActivity. The receiver reads it for the battery display options, so it must be
     * loaded before the receiver is registered.
     */
    public SharedPreferences preferences;
    /**
     * Milliseconds handed to DelayedTile5StatusRefresh after a click. onStartListening sets it to
     * 1000 for the sync-linked cycle and to 0 for every other kind it handles.
     */
    public int updateDelay;
    /**
     * Status kind linked to the current cycle row: 1 Wi-Fi, 2 ringer, 3 location, 4 battery, 5
     * sync, 6 data saver. A value of 0 or below means the row is shown as a plain name and icon.
     */
    public int cycleLinked;
    public String logTag = "QuickTileService";

    /**
     * The receiver is built here rather than in onCreate, so the field is never null when
     * onStopListening tries to unregister it.
     */
    public QuickTileService_Tile5() {
        this.stateReceiver = new TileStateReceiver();
    }

    /**
     * Draws white text centred at x = 60 on a 120x60 bitmap, with the baseline at y = 48. Only the
     * exact string "100 %" drops from size 56 to 44, so the widest percentage still fits the
     * 120-pixel width. For example, "87 %" keeps size 56.
     */
    public static Bitmap createTextBitmap(String text, int alpha) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setElegantTextHeight(true);
        PaintStyler.applyTextStyle(paint, Paint.Align.CENTER, true, 56.0f);
        if (text.equals("100 %")) {
            paint.setTextSize(44.0f);
        }
        final Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, canvas.getWidth() / 2, 48.0f, paint);
        return bitmap;
    }

    /**
     * The bitmap takes the drawable's intrinsic size. The text is drawn first, right-aligned with
     * its baseline at the bottom-right corner, so the drawable painted afterwards lies on top of
     * it. Callers use this for the "?" on the Wi-Fi icon and for the faded mode digit on the
     * location icon.
     */
    public final Bitmap createIconWithText(final int drawableId, final int textSize, final int alpha, final String text) {
        final Drawable drawable = this.getDrawable(drawableId);
        final Paint paint = PaintFactory.create(Color.WHITE, alpha);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        paint.setTextSize((float) textSize);
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, canvas.getWidth(), canvas.getHeight(), paint);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Joins all lines with no separator, so "a\nb" becomes "ab". On a read error it returns
     * whatever was collected before the failure, and the reader is closed on both paths. The data
     * saver check only searches the result for a substring, so the lost line breaks do not matter
     * there.
     */
    public static String readStream(final DataInputStream dataInputStream, final Charset charset) {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream, charset));
        final StringBuilder sb = new StringBuilder(1024);
        try {
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
        } catch (IOException ex) {
            System.out.println("Failed to read from Stream");
            ex.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ex2) {
                System.out.println("Failed to close Streams");
                ex2.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * With "ROOT_CHECK" off, no shell is started and the tile shows the -66 error state at once.
     * With it on, the result arrives later, when DataSaverCheckTask finishes on the main thread.
     */
    public final void refreshDataSaverState() {
        if (this.preferences.getBoolean("ROOT_CHECK", false)) {
            new DataSaverCheckTask().execute();
        } else {
            this.applyDataSaverState(-66);
        }
    }

    /**
     * Sends run mode 10 together with the scheme keys and the cycle that was current before the
     * click. The "fireandclose" preference decides whether the Quick Settings panel collapses as
     * the activity starts.
     */
    public final void launchRunActivity(final ArrayList<String> schemeKeys, final ArrayList<Integer> tileCycles) {
        final Intent intent = new Intent((Context)this, (Class)QuickTileRun.class);
        // A service has no task of its own, so NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("QUICKTILERUN_MODE", 10);
        intent.putExtra("SCHEME_KEY_LIST", schemeKeys);
        intent.putExtra("TILE_RUNCYCLE", tileCycles);
        // Preferences are read again here because this can run later inside the unlockAndRun
        // callback.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        if (this.preferences.getBoolean("fireandclose", false)) {
            this.startActivityAndCollapse(intent);
        } else {
            this.startActivity(intent);
        }
    }

    /**
     * A status of 1 shows sync on and sets the tile active. A status of 0 shows sync off and sets
     * it inactive. Any other value keeps the default icon and the label "QuickTile 5" and leaves
     * the tile state as it was. The labelled break and the plain breaks all end at the helper call
     * below.
     */
    public final void applySyncState(final Integer syncStatus) {
        final Tile qsTile = this.getQsTile();
        if (qsTile != null) {
            Icon icon = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon5);
            String label = null;
            Label_0180: {
                switch (syncStatus) {
                    case 1: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_sync_black_24dp);
                        label = this.getString(R.string.device_status_label_sync_on);
                        qsTile.setState(Tile.STATE_ACTIVE);
                        break;
                    }
                    case 0: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                        label = this.getString(R.string.device_status_label_sync_off);
                        qsTile.setState(Tile.STATE_INACTIVE);
                        break;
                    }
                    default: {
                        label = "QuickTile 5";
                        break Label_0180;
                    }
                }
            }
            TileLabelIconHelper.setTileLabelAndIcon(qsTile, label, label, icon);
        }
    }

    /**
     * rssiText is parsed first, and text that is not a number leaves rssi at 0. With status
     * CONNECTED, the icon shows one of five bar levels and the tile is active. For every other
     * state the label is cleared to "". The icon then shows "?" with the tile active while the
     * Wi-Fi radio is on, or the Wi-Fi-off icon with the tile inactive while it is off.
     */
    public final void applyWifiState(final String status, String text, final String rssiText) {
        final WifiManager wifiManager = (WifiManager)this.getBaseContext().getSystemService(Context.WIFI_SERVICE);
        final Tile qsTile = this.getQsTile();
        int rssi = 0;
        try {
            rssi = Integer.valueOf(rssiText);
        } catch (NumberFormatException ex) {}
        if (qsTile != null) {
            Icon icon = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon5);
            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {
                // Buckets the RSSI into levels 0 to 4, one for each bar icon below. A negative
                // level picks the zero-bar icon and resets the label.
                final int signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
                switch (signalLevel) {
                    case 4: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                        break;
                    }
                    case 3: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                        break;
                    }
                    case 2: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
                        break;
                    }
                    case 1: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                        break;
                    }
                    case 0: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                        break;
                    }
                    default: {
                        if (signalLevel < 0) {
                            icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                            text = "QuickTile 5";
                        }
                        break;
                    }
                }
                qsTile.setState(Tile.STATE_ACTIVE);
            }
            else {
                // The DISCONNECTED branch and the branch for all other states choose the icon and
                // state the same way. Only the radio's enabled flag decides between them.
                if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                    if (wifiManager.isWifiEnabled()) {
                        icon = Icon.createWithBitmap(this.createIconWithText(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                        qsTile.setState(Tile.STATE_ACTIVE);
                    }
                    else {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                        qsTile.setState(Tile.STATE_INACTIVE);
                    }
                }
                else if (wifiManager.isWifiEnabled()) {
                    icon = Icon.createWithBitmap(this.createIconWithText(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    qsTile.setState(Tile.STATE_ACTIVE);
                }
                else {
                    icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    qsTile.setState(Tile.STATE_INACTIVE);
                }
                text = "";
            }
            // A null text keeps the previous label. Otherwise double quotes are stripped, because
            // WifiInfo reports UTF-8 SSIDs wrapped in quotes, so "Home" is shown as Home.
            if (text != null) {
                final String label = text.replace("\"", "");
                qsTile.setLabel((CharSequence)label);
                qsTile.setContentDescription((CharSequence)label);
            }
            qsTile.setIcon(icon);
            qsTile.updateTile();
        }
    }

    /**
     * Modes 3, 2 and 1 match the Settings.Secure LOCATION_MODE values for high accuracy, battery
     * saving and sensors only. Each gets the location icon with its digit drawn at half alpha, and
     * the tile is set active. Mode 0 shows the off icon with the tile inactive, and any other
     * value falls back to the default label and icon.
     */
    public final void applyLocationMode(final int mode) {
        final Tile qsTile = this.getQsTile();
        if (qsTile != null) {
            Icon icon = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon5);
            String label = null;
            Label_0320: {
                switch (mode) {
                    case 3: {
                        icon = Icon.createWithBitmap(this.createIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                        label = this.getResources().getString(R.string.sp_location_mode_high_accuracy);
                        qsTile.setState(Tile.STATE_ACTIVE);
                        break;
                    }
                    case 2: {
                        icon = Icon.createWithBitmap(this.createIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                        label = this.getResources().getString(R.string.sp_location_mode_battery_saving);
                        qsTile.setState(Tile.STATE_ACTIVE);
                        break;
                    }
                    case 1: {
                        icon = Icon.createWithBitmap(this.createIconWithText(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                        label = this.getResources().getString(R.string.sp_location_mode_sensors_only);
                        qsTile.setState(Tile.STATE_ACTIVE);
                        break;
                    }
                    case 0: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_location_off_black_24dp);
                        label = this.getResources().getString(R.string.sp_location_mode_off);
                        qsTile.setState(Tile.STATE_INACTIVE);
                        break;
                    }
                    default: {
                        label = "QuickTile 5";
                        break Label_0320;
                    }
                }
            }
            TileLabelIconHelper.setTileLabelAndIcon(qsTile, label, label, icon);
        }
    }

    // 1 = data saver on, 0 = off, -66 = root check disabled or failed
    public final void applyDataSaverState(final Integer state) {
        final Tile qsTile = this.getQsTile();
        if (qsTile != null) {
            Icon icon = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon5);
            String label = null;
            Label_0183: {
                // Unboxing the Integer for the switch means a null state would throw
                // NullPointerException. Values other than 1, 0 and -66 keep the default icon and
                // leave the tile state unchanged.
                switch (state) {
                    case 1: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.data_saver);
                        label = this.getString(R.string.device_status_label_data_saver_on);
                        qsTile.setState(Tile.STATE_ACTIVE);
                        break;
                    }
                    case 0: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.data_saver_off);
                        label = this.getString(R.string.device_status_label_datasaver_off);
                        qsTile.setState(Tile.STATE_INACTIVE);
                        break;
                    }
                    case -66: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_error_black_24dp);
                        qsTile.setState(Tile.STATE_INACTIVE);
                        label = "Root Error";
                        break;
                    }
                    default: {
                        label = "QuickTile 5";
                        break Label_0183;
                    }
                }
            }
            TileLabelIconHelper.setTileLabelAndIcon(qsTile, label, label, icon);
        }
    }

    /**
     * Modes 2, 1 and 0 match AudioManager's RINGER_MODE_NORMAL, VIBRATE and SILENT. The tile is
     * set active for every mode, including the fallback, so only the icon and label show which
     * mode is on. The receiver passes -1 when the extra is missing, and that lands on the default
     * label.
     */
    public final void applyRingerMode(final int ringerMode) {
        final Tile qsTile = this.getQsTile();
        if (qsTile != null) {
            Icon icon = Icon.createWithResource(this.getPackageName(), R.drawable.quicktile_icon5);
            String label = null;
            Label_0216: {
                switch (ringerMode) {
                    case 2: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_notifications_black_24dp);
                        label = this.getResources().getString(R.string.sp_normal);
                        break;
                    }
                    case 1: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_vibration_black_24dp);
                        label = this.getResources().getString(R.string.sp_vibrate);
                        break;
                    }
                    case 0: {
                        icon = Icon.createWithResource(this.getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                        label = this.getResources().getString(R.string.sp_silent);
                        break;
                    }
                    default: {
                        label = "QuickTile 5";
                        break Label_0216;
                    }
                }
            }
            TileHelper.configureTile(qsTile, label, label, icon, Tile.STATE_ACTIVE);
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Starts the run activity for tile key "5" with the cycle that was current at the time of the
     * click. It then advances the stored cycle, wrapping to 1 after the last entry. For example,
     * with 3 entries, cycle 2 becomes 3 and cycle 3 becomes 1. If the count is 0, the stored value
     * is set to 1.
     */
    @Override
    public final void onClick() {
        super.onClick();
        final ArrayList<String> schemeKeys = new ArrayList<String>();
        schemeKeys.add(String.valueOf(5));
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        final int currentCycle = this.preferences.getInt("QT_TileCycle4", 1);
        final ArrayList<Integer> tileCycles = new ArrayList<Integer>();
        tileCycles.add(currentCycle);
        final SharedPreferences.Editor editor = this.preferences.edit();
        if (currentCycle < this.cycleDatabase.countEntries(4, 5, "cycle_table")) {
            editor.putInt("QT_TileCycle4", currentCycle + 1);
        }
        else {
            editor.putInt("QT_TileCycle4", 1);
        }
        // commit updates the preferences before returning, so the onStartListening call below
        // reads the advanced cycle.
        editor.commit();
        onStopListening(); // unregisters the receiver of the cycle shown so far
        // Queries and draws the new cycle's row and registers the receiver it needs. This also
        // sets cycleLinked and updateDelay for the new cycle, which the checks further down read.
        this.onStartListening();
        // With "quicktile_unlockandfire" on, the launch waits until the device is unlocked.
        // Without it, the activity starts straight away, even from the lock screen.
        if (this.preferences.getBoolean("quicktile_unlockandfire", false)) {
            this.unlockAndRun(new Runnable() {
                @Override
                public final void run() {
                    QuickTileService_Tile5.this.launchRunActivity(schemeKeys, tileCycles);
                }
            });
        }
        else {
            this.launchRunActivity(schemeKeys, tileCycles);
        }
        // A sync-linked cycle registers no receiver. The tile therefore shows a faded "..."
        // placeholder with an empty label, and a background thread refreshes the status after
        // updateDelay, which is 1000 ms here.
        if (this.cycleLinked == 5) {
            final int updateDelay = this.updateDelay;
            final Tile qsTile = this.getQsTile();
            qsTile.setIcon(Icon.createWithBitmap(createTextBitmap("...", 127)));
            qsTile.setLabel((CharSequence)"");
            qsTile.updateTile();
            final Thread thread = new Thread(new DelayedTile5StatusRefresh(this, updateDelay, this.cycleLinked));
            thread.setName("myTileUpdateThread");
            thread.start();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The adapter and provider must exist before onClick or onStartListening runs, because
        // both use them without null checks.
        this.cycleDatabase = new QuickTileDbAdapter(this.getBaseContext());
        this.cycleDatabase.openDatabase();
        this.statusRepository = new TileStatusProvider(this.getBaseContext());
        this.updateDelay = 0;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate did not finish before the service is
        // destroyed.
        if (this.cycleDatabase != null) {
            this.cycleDatabase.close();
        }
    }

    /**
     * Looks up the row for tile key 5 and the stored cycle. For cycle 2, the provider URI carries
     * TILE_KEY=5 and CYCLE=2. loadInBackground runs the query synchronously on the calling thread.
     * getColumnIndexOrThrow throws if any of the projected columns is missing from the result.
     */
    @Override
    public final void onStartListening() {
        super.onStartListening();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        final int cycle = this.preferences.getInt("QT_TileCycle4", 1);
        final Uri.Builder builder = QuickTile_DBProvider.cycleUri.buildUpon();
        builder.appendQueryParameter("TILE_KEY", String.valueOf(5));
        builder.appendQueryParameter("CYCLE", String.valueOf(cycle));
        final Cursor cursor = new CursorLoader(this.getBaseContext(), builder.build(), new String[] { "cycle_tile_key", "cycle_name", "cycle_icon", "cycle_icon_color", "cycle_linked" }, null, null, null).loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            final String cycleName = cursor.getString(cursor.getColumnIndexOrThrow("cycle_name"));
            final String cycleIcon = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon"));
            final String iconColor = cursor.getString(cursor.getColumnIndexOrThrow("cycle_icon_color"));
            this.cycleLinked = cursor.getInt(cursor.getColumnIndexOrThrow("cycle_linked"));
            if (this.cycleLinked > 0) {
                final HashMap<String, String> status = this.statusRepository.getStatus(this.cycleLinked);
                final IntentFilter intentFilter = new IntentFilter("ERROR");
                // In each case the current state is drawn before the receiver is registered, so
                // the tile is correct even if no broadcast follows. Link values outside 1 to 6
                // register nothing.
                switch (this.cycleLinked) {
                    case 6: {
                        this.updateDelay = 0;
                        final IntentFilter dataSaverFilter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                        // The data saver state is read through the root check rather than from the
                        // status map, and later changes arrive as
                        // ACTION_RESTRICT_BACKGROUND_CHANGED.
                        this.refreshDataSaverState();
                        this.registerReceiver((BroadcastReceiver)this.stateReceiver, dataSaverFilter);
                        break;
                    }
                    case 5: {
                        // Sync has no broadcast here, so nothing is registered. The 1000 ms delay
                        // is used by the delayed refresh that onClick starts.
                        this.updateDelay = 1000;
                        this.applySyncState(Integer.valueOf(status.get("status")));
                        break;
                    }
                    case 4: {
                        this.updateDelay = 0;
                        // No state is drawn before this call, because ACTION_BATTERY_CHANGED is a
                        // sticky broadcast. Registering for it delivers the last battery intent to
                        // the receiver right away.
                        this.registerReceiver((BroadcastReceiver)this.stateReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        break;
                    }
                    case 3: {
                        this.updateDelay = 0;
                        final IntentFilter locationFilter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                        // Integer.valueOf throws NumberFormatException if the provider returns no
                        // numeric "status" for this kind. The same holds for the ringer and sync
                        // cases.
                        this.applyLocationMode(Integer.valueOf(status.get("status")));
                        this.registerReceiver((BroadcastReceiver)this.stateReceiver, locationFilter);
                        break;
                    }
                    case 2: {
                        this.updateDelay = 0;
                        final IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                        this.applyRingerMode(Integer.valueOf(status.get("status")));
                        this.registerReceiver((BroadcastReceiver)this.stateReceiver, ringerFilter);
                        break;
                    }
                    case 1: {
                        this.updateDelay = 0;
                        // One filter covers connect and disconnect, signal strength and supplicant
                        // changes. The receiver handles the last two by reading the status map
                        // again.
                        final IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                        wifiFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        this.applyWifiState(status.get("status"), status.get("name"), status.get("rssi"));
                        this.registerReceiver((BroadcastReceiver)this.stateReceiver, wifiFilter);
                        break;
                    }
                }
                Log.e(this.logTag, "modus: " + status.get("modus") + " status: " + status.get("status"));
            }
            else if (cycleIcon != null) {
                this.updateDelay = 0;
                // With null type and package, getIdentifier needs a fully qualified
                // "package:type/name" string. It returns 0 when nothing matches, and the default
                // tile icon is used in that case.
                int identifier = this.getResources().getIdentifier(cycleIcon, (String)null, (String)null);
                if (identifier == 0) {
                    identifier = R.drawable.quicktile_icon5;
                }
                final Tile qsTile = this.getQsTile();
                if (qsTile != null) {
                    Icon icon;
                    // Icons prefixed with "txt#" are rendered from the text after the prefix
                    if (cycleIcon.startsWith("txt#")) {
                        // Everything after the four-character prefix is drawn, so "txt#AB" renders
                        // "AB". This branch does not set the tile state.
                        icon = Icon.createWithBitmap(new QuickTileSetupActivity(this.getBaseContext()).renderEmojiBitmap(cycleIcon.substring(4)));
                    }
                    else {
                        icon = Icon.createWithResource(this.getBaseContext(), identifier);
                        int state;
                        // A colour of exactly "ffffffff" gives state 2 (Tile.STATE_ACTIVE), and
                        // any other colour gives state 1 (Tile.STATE_INACTIVE).
                        if (iconColor.equals("ffffffff")) {
                            state = 2;
                        }
                        else {
                            state = 1;
                        }
                        qsTile.setState(state);
                    }
                    qsTile.setLabel((CharSequence)cycleName);
                    qsTile.setIcon(icon);
                    qsTile.setContentDescription((CharSequence)cycleName);
                    qsTile.updateTile();
                }
            }
        }
        // The cursor is closed whether or not it had a row.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onStopListening() {
        // unregisterReceiver throws when the receiver is not registered. That happens after a
        // sync-linked or unlinked cycle, or on a second stop after the call in onClick, and the
        // catch below absorbs it.
        super.onStopListening();
        try {
            this.unregisterReceiver((BroadcastReceiver)this.stateReceiver);
        }
        catch (Exception ex) {}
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
     * Started by execute() with no arguments. doInBackground runs on a worker thread, and
     * onPostExecute then applies the result on the main thread, where the tile may be touched.
     */
    public final class DataSaverCheckTask extends AsyncTask<Integer, Integer, RootCheckResult>
    {
        // Reads the restrict-background (data saver) policy through a root shell
        public final RootCheckResult doInBackground(final Integer... params) {
            // If "su" cannot be started, the IOException path reports root as not allowed. Any
            // other failure, such as an interruption while waiting, reports the same result after
            // logging.
            try {
                final Process process = Runtime.getRuntime().exec("su");
                final DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
                final DataInputStream dataInputStream = new DataInputStream(process.getInputStream());
                dataOutputStream.writeBytes("cmd netpolicy get restrict-background \n");
                dataOutputStream.flush();
                // The "exit" line ends the root shell, so waitFor returns. The output is read only
                // after the process has finished.
                dataOutputStream.writeBytes("exit\n");
                dataOutputStream.flush();
                process.waitFor();
                // Any output containing "enabled" counts as data saver on. Other output, including
                // empty output, counts as off while still reporting root as allowed.
                if (readStream(dataInputStream, Charset.defaultCharset()).contains("enabled")) {
                    return new RootCheckResult(true, true);
                }
                return new RootCheckResult(true, false);
            }
            catch (IOException ex) {
                return new RootCheckResult(false, false);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                return new RootCheckResult(false, false);
            }
        }
        
        /**
         * When root is not allowed, the tile shows the -66 error state. Otherwise the tile shows 1
         * or 0 depending on the data saver flag.
         */
        public final void onPostExecute(final RootCheckResult rootCheckResult) {
            super.onPostExecute(rootCheckResult);
            if (rootCheckResult.rootAllowed) {
                try {
                    if (rootCheckResult.dataSaverOn) {
                        QuickTileService_Tile5.this.applyDataSaverState(1);
                    }
                    else {
                        QuickTileService_Tile5.this.applyDataSaverState(0);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                QuickTileService_Tile5.this.applyDataSaverState(-66);
            }
        }
        
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * One receiver serves every linked kind, and it dispatches on the intent action. Which actions
     * actually arrive depends only on the filter that onStartListening registered for the current
     * cycle.
     */
    public final class TileStateReceiver extends BroadcastReceiver {
        public final void onReceive(final Context context, final Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                final NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                String ssid = "";
                int rssi = 0;
                // Only Wi-Fi network changes are handled. A connected state takes SSID and RSSI
                // from the attached WifiInfo and falls back to "" and 0 when that extra is
                // missing. Every other state passes "" and "0", which applyWifiState treats as not
                // connected.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                        final WifiInfo wifiInfo = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (wifiInfo != null) {
                            ssid = wifiInfo.getSSID();
                            rssi = wifiInfo.getRssi();
                        }
                        QuickTileService_Tile5.this.applyWifiState(detailedState.toString(), ssid, String.valueOf(rssi));
                    }
                    else {
                        QuickTileService_Tile5.this.applyWifiState(detailedState.toString(), "", String.valueOf(0));
                    }
                }
            }
            else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // These two actions carry no complete state, so the full Wi-Fi status is read
                // again from the provider.
                final HashMap<String, String> status = QuickTileService_Tile5.this.statusRepository.getStatus(1);
                QuickTileService_Tile5.this.applyWifiState(status.get("status"), status.get("name"), status.get("rssi"));
            }
            else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                QuickTileService_Tile5.this.applyRingerMode(intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1));
            }
            else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                QuickTileService_Tile5.this.applyLocationMode(Integer.valueOf(QuickTileService_Tile5.this.statusRepository.getStatus(3).get("status")));
            }
            else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing "icon-small" extra falls back to the alert drawable. A missing scale
                // is treated as 100, so level is then read directly as a percentage.
                final int iconId = intent.getIntExtra("icon-small", R.drawable.ic_battery_alert_black_24dp);
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                final float temperatureValue = (float)temperature;
                // For example, level 45 with scale 50 gives (45 / 50.0) * 100 = 90.
                final int percent = (int)(level / (float)scale * 100.0f);
                final Tile qsTile = QuickTileService_Tile5.this.getQsTile();
                // The battery temperature is reported in tenths of a degree Celsius
                String temperatureText = temperatureValue / 10.0f + "\u00b0C";
                if (QuickTileService_Tile5.this.preferences.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    // For example, a reading of 315 gives 31.5 °C, and 31.5 * 1.8 + 32 = 88.7,
                    // shown as "88.7°F".
                    temperatureText = String.format(Locale.US, "%.1f", temperatureValue / 10.0f * 1.8f + 32.0f) + "\u00b0F";
                }
                if (qsTile != null) {
                    String voltageText = UnitFormatter.format(voltage, "mV");
                    Icon icon;
                    // In percentage-only mode the icon shows just the percent. The label then
                    // carries the raw voltage and the temperature, for example "4123mV 31.5°C".
                    if (QuickTileService_Tile5.this.preferences.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        icon = Icon.createWithBitmap(createTextBitmap(percent + " %", 255));
                        voltageText = voltage + "mV " + temperatureText;
                    }
                    else {
                        final String percentText = UnitFormatter.format(percent, " %");
                        final Drawable drawable = QuickTileService_Tile5.this.getDrawable(iconId);
                        final Paint percentPaint = PaintFactory.create(Color.WHITE, 255);
                        percentPaint.setTextAlign(Paint.Align.RIGHT);
                        percentPaint.setFakeBoldText(true);
                        percentPaint.setTextSize(28.0f);
                        final Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setAlpha(127);
                        PaintStyler.applyTextStyle(paint, Paint.Align.RIGHT, true, 24.0f);
                        // The icon uses a 120x55 canvas. The bold percent has its baseline at y =
                        // 27 (55 / 2 in integer division), and the faded temperature sits at the
                        // bottom edge, both right-aligned. The battery drawable fills the left
                        // 26-pixel strip.
                        final Bitmap bitmap = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(bitmap);
                        canvas.drawText(percentText, canvas.getWidth(), canvas.getHeight() / 2, percentPaint);
                        canvas.drawText(temperatureText, canvas.getWidth(), canvas.getHeight(), paint);
                        drawable.setBounds(0, 0, 26, 55);
                        drawable.draw(canvas);
                        icon = Icon.createWithBitmap(bitmap);
                    }
                    TileHelper.configureTile(qsTile, voltageText, voltageText, icon, Tile.STATE_ACTIVE);
                }
            }
            else if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
                // Re-runs the data saver check rather than reading the broadcast, so the tile
                // shows whatever the root shell reports.
                QuickTileService_Tile5.this.refreshDataSaverState();
            }
            else {
                Log.e(QuickTileService_Tile5.this.logTag, "unknown intent for receiver:" + intent.toUri(0));
            }
        }
    }
    /**
     * Holds the data saver check outcome. rootAllowed is false when the shell could not be run.
     * dataSaverOn only has meaning when rootAllowed is true, and it is always false otherwise.
     */
    public final class RootCheckResult
    {
        public Boolean dataSaverOn;
        public Boolean rootAllowed;
        
        public RootCheckResult(final boolean rootAllowed, final boolean dataSaverOn) {
            this.rootAllowed = rootAllowed;
            this.dataSaverOn = dataSaverOn;
        }
    }
}
