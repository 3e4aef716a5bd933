/*
 * Drives the fourth quick settings tile from the cycle rows stored for tile key 4.
 * onStartListening loads the row for the cycle held in QT_TileCycle3. A row with cycle_linked
 * above zero turns the tile into a live status display: Wi-Fi, ringer, location, battery, sync or
 * data saver. For those kinds it draws the current status and registers the shared StateReceiver,
 * whose callbacks redraw the tile through the update methods. Other rows show their stored name
 * and icon. onClick launches QuickTileRun with the shown cycle, advances the preference, then
 * stops and restarts listening so the tile shows the new cycle. The fields tileCycleType, delay,
 * prefs and the database and status helpers created in onCreate tie these steps together.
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
import app.quicktile.ui.TileStatusProvider;
import app.quicktile.ui.TileHelper;
import app.quicktile.ui.TileLabelIconHelper;
import app.quicktile.ui.DelayedTile4StatusRefresh;
import app.quicktile.ui.PaintStyler;
import app.quicktile.ui.QuickTileSetupActivity;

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
 * A quick settings tile that shows the cycle stored in QT_TileCycle3. A click launches
 * QuickTileRun and advances to the next cycle.
 */
public class QuickTileService_Tile4 extends TileService {

    public static final int defaultIndex = 0;
    /**
     * Set by onStartListening from the row's cycle_linked column. onClick reads it to decide
     * whether the delayed refresh thread is needed.
     */
    public int tileCycleType;
    public QuickTileDbAdapter cycleManager;
    /**
     * Milliseconds handed to DelayedTile4StatusRefresh. It is 1000 only for the sync kind and 0
     * everywhere else.
     */
    public int delay;
    public String logTag = "QuickTileService_Tile4";
    /**
     * Reloaded in onStartListening and onClick. The receiver and checkRootAndUpdate read it
     * afterwards, so they rely on one of those having run first.
     */
    public SharedPreferences prefs;
    /**
     * One instance serves the whole service life, so onStopListening always unregisters the object
     * that onStartListening registered.
     */
    public StateReceiver receiver = new StateReceiver();
    /**
     * Returns status maps with the keys "status", "name", "rssi" and "modus", looked up by tile
     * kind.
     */
    public TileStatusProvider cycleRepository;

    /**
     * A single receiver serves every tile kind and is registered in onStartListening for whichever
     * cycle is showing.
     */
    public final class StateReceiver extends BroadcastReceiver {
        StateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Status index 1 is the Wi-Fi kind, the same one that cycle 1 uses in
            // onStartListening.
            Integer monitoredIndex2 = 1;
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = networkInfo.getDetailedState();
                // Only Wi-Fi network changes are handled. State changes for other network types
                // are ignored.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ssid = "";
                    int i = 0;
                    if (state == NetworkInfo.DetailedState.CONNECTED) {
                        WifiInfo connectionInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (connectionInfo != null) {
                            ssid = connectionInfo.getSSID();
                            i = connectionInfo.getRssi();
                        }
                        // i stays 0 when no WifiInfo extra is present, so the RSSI passed on is
                        // "0".
                        updateWifiTile(state.toString(), ssid, String.valueOf(i));
                    } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                        // In both non-connected branches i is still 0, and only the state name
                        // matters to updateWifiTile.
                        updateWifiTile(state.toString(), "", String.valueOf(i));
                    } else {
                        updateWifiTile(state.toString(), "", String.valueOf(i));
                    }
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // RSSI and supplicant changes carry no complete status, so the current Wi-Fi
                // status is read afresh from the provider.
                HashMap<String, String> map = QuickTileService_Tile4.this.cycleRepository.getStatus(monitoredIndex2);
                updateWifiTile(map.get("status"), map.get("name"), map.get("rssi"));
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                int extra = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
                QuickTileService_Tile4.this.updateRingerTile(extra);
            } else if (LocationManager.MODE_CHANGED_ACTION.equals(intent.getAction())) {
                // The location mode is read through the status provider, not from the intent's
                // extras.
                QuickTileService_Tile4.this.updateLocationTile(Integer.valueOf(QuickTileService_Tile4.this.cycleRepository.getStatus(3).get("status")).intValue());
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The extra holds a drawable resource id, and the alert battery icon is used when
                // the broadcast omits it.
                int batIconId = intent.getIntExtra("icon-small", R.drawable.ic_battery_alert_black_24dp);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The scale defaults to 100, so a broadcast without a scale reads the level
                // directly as a percentage.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int batTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                int batVolt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // The division is done in float before truncation. Level 45 with scale 50 gives
                // 90, and 199 of 200 gives 99, not 100.
                int percentage = (int) ((float) level / scale * 100.0f);
                // getQsTile can return null, which is why the drawing below is skipped in that
                // case.
                Tile tile = QuickTileService_Tile4.this.getQsTile();
                // BATTERY_CHANGED reports temperature in tenths of a degree Celsius. For example,
                // 315 becomes 31.5°C.
                float convertTemp = (float) batTemp;
                convertTemp = convertTemp / 10.0f;
                String tempText = convertTemp + "°C";
                if (QuickTileService_Tile4.this.prefs.getBoolean("QT_DeviceStatus_ShowTempInFahrenheit", false)) {
                    // For example, 31.5°C × 1.8 + 32 is shown as "88.7°F". Locale.US keeps the
                    // decimal point a period whatever the device locale is.
                    tempText = String.format(Locale.US, "%.1f", 1.8f * convertTemp + 32.0f) + "°F";
                }
                if (tile != null) {
                    // Without the percentage-only preference, the label is the voltage formatted
                    // by UnitFormatter.
                    String label = UnitFormatter.format(batVolt, "mV");
                    Icon customIcon;
                    if (QuickTileService_Tile4.this.prefs.getBoolean("QT_DeviceStatus_ShowOnlyPercentage", false)) {
                        // In this mode the icon shows only the percentage, and the label carries
                        // voltage and temperature instead, e.g. "4123mV 31.5°C".
                        customIcon = Icon.createWithBitmap(QuickTileService_Tile4.createTextBitmap(percentage + " %", 255));
                        label = batVolt + "mV " + tempText;
                    } else {
                        String percentText = UnitFormatter.format(percentage, " %");
                        Drawable iconDrawable = QuickTileService_Tile4.this.getDrawable(batIconId);
                        Paint painter = PaintFactory.create(Color.WHITE, 255);
                        painter.setTextAlign(Paint.Align.RIGHT);
                        painter.setFakeBoldText(true);
                        painter.setTextSize(28.0f);
                        Paint painter2 = new Paint();
                        painter2.setColor(Color.WHITE);
                        painter2.setAlpha(127);
                        PaintStyler.applyTextStyle(painter2, Paint.Align.RIGHT, true, 24.0f);
                        // On the 120×55 canvas the percentage sits right-aligned with its baseline
                        // at y=27, and the half-transparent temperature sits at the bottom. The
                        // battery drawable is drawn last into the left 26 px, so it paints over
                        // any text reaching that far.
                        Bitmap bm = Bitmap.createBitmap(120, 55, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        canvas.drawText(percentText, canvas.getWidth(), canvas.getHeight() / 2, painter);
                        canvas.drawText(tempText, canvas.getWidth(), canvas.getHeight(), painter2);
                        iconDrawable.setBounds(0, 0, 26, 55);
                        iconDrawable.draw(canvas);
                        customIcon = Icon.createWithBitmap(bm);
                    }
                    // The battery kind is always marked active, whatever the charge.
                    TileHelper.configureTile(tile, label, label, customIcon, Tile.STATE_ACTIVE);
                }
            } else {
                if (ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED.equals(intent.getAction())) {
                    // The broadcast is only a trigger: the data saver state itself comes from a
                    // new root check.
                    QuickTileService_Tile4.this.checkRootAndUpdate();
                } else {
                    Log.e(QuickTileService_Tile4.this.logTag, "unknown intent for receiver:" + intent.toUri(0));
                }
            }
        }
    }

    /**
     * Renders white text centred on a transparent 120×60 bitmap. It is used for the
     * percentage-only battery icon at full alpha and for the "..." placeholder at alpha 127.
     */
    public static Bitmap createTextBitmap(String text, int alpha) {
        Paint textPainter = new Paint();
        textPainter.setColor(Color.WHITE);
        textPainter.setAlpha(alpha);
        textPainter.setElegantTextHeight(true);
        PaintStyler.applyTextStyle(textPainter, Paint.Align.CENTER, true, 56.0f);
        // "100 %" is the only three-digit value and is drawn at 44 instead of 56.
        if (text.equals("100 %")) {
            textPainter.setTextSize(44.0f);
        }
        Bitmap bm = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The text is centred at x=60 with its baseline at y=48 of 60.
        canvas.drawText(text, canvas.getWidth() / 2, 48.0f, textPainter);
        return bm;
    }

    /**
     * Overlays short text on a drawable. It is used for the location digits "1" to "3" at size 24
     * and half alpha, and for the Wi-Fi "?" at size 40 and full alpha.
     */
    public final Bitmap createIconBitmap(int drawableId, int textSize, int alpha, String text) {
        Drawable iconDrawable = getDrawable(drawableId);
        Paint iconPainter = PaintFactory.create(Color.WHITE, alpha);
        iconPainter.setTextAlign(Paint.Align.RIGHT);
        iconPainter.setFakeBoldText(true);
        iconPainter.setTextSize((float) textSize);
        // The bitmap takes the drawable's intrinsic size. The text is right-aligned on the bottom
        // edge, and the drawable is drawn over it afterwards, filling the whole bitmap.
        Bitmap bm = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The baseline sits on the bottom edge and the text is right-aligned to the right edge.
        // Because the drawable is drawn afterwards, its opaque pixels cover the text.
        canvas.drawText(text, canvas.getWidth(), canvas.getHeight(), iconPainter);
        iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        iconDrawable.draw(canvas);
        return bm;
    }

    /**
     * Shows the ringer mode as label and icon. Every mode, including the fallback, is marked
     * active.
     */
    public final void updateRingerTile(int mode) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon customIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon4);
            String customName;
            // 0, 1 and 2 map to the silent, vibrate and normal strings. Any other value, including
            // -1 when the extra is missing, keeps the default name and icon.
            if (mode != 0) {
                if (mode != 1) {
                    if (mode != 2) {
                        customName = "QuickTile 4";
                    } else {
                        customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_notifications_black_24dp);
                        customName = getResources().getString(R.string.sp_normal);
                    }
                } else {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_vibration_black_24dp);
                    customName = getResources().getString(R.string.sp_vibrate);
                }
            } else {
                customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_do_not_disturb_on_black_24dp);
                customName = getResources().getString(R.string.sp_silent);
            }
            // The same string serves as both the label and the content description.
            TileHelper.configureTile(tile, customName, customName, customIcon, Tile.STATE_ACTIVE);
        }
    }

    /**
     * Shows the location mode. Off is the only inactive case, and each active mode gets its digit
     * drawn over the location icon.
     */
    public final void updateLocationTile(int mode) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon customIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon4);
            String customName = "QuickTile 4";
            // Modes 1..3 overlay their digit on the location icon. A mode outside 0..3 keeps the
            // default name and icon and leaves the tile state as it was.
            if (mode != 0) {
                if (mode == 1) {
                    customIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "1"));
                    customName = getResources().getString(R.string.sp_location_mode_sensors_only);
                    tile.setState(Tile.STATE_ACTIVE);
                } else if (mode == 2) {
                    customIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "2"));
                    customName = getResources().getString(R.string.sp_location_mode_battery_saving);
                    tile.setState(Tile.STATE_ACTIVE);
                } else if (mode == 3) {
                    customIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_location_on_black_24dp, 24, 127, "3"));
                    customName = getResources().getString(R.string.sp_location_mode_high_accuracy);
                    tile.setState(Tile.STATE_ACTIVE);
                }
            } else {
                customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_location_off_black_24dp);
                customName = getResources().getString(R.string.sp_location_mode_off);
                tile.setState(Tile.STATE_INACTIVE);
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, customName, customName, customIcon);
        }
    }

    /** Status -66 means the root check could not run. */
    public final void updateDataSaverTile(Integer status) {
        // Status 0 and 1 come from RootCheckTask. -66 comes from a failed check or from a disabled
        // root check.
        Tile tile = getQsTile();
        if (tile != null) {
            Icon customIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon4);
            String customName = "QuickTile 4";
            // 1 is shown as active and 0 as inactive. Any other value except -66 keeps the default
            // icon and leaves the state unchanged.
            if (status.intValue() != -66) {
                if (status.intValue() != 0) {
                    if (status.intValue() == 1) {
                        customIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver);
                        customName = getString(R.string.device_status_label_data_saver_on);
                        tile.setState(Tile.STATE_ACTIVE);
                    }
                } else {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.data_saver_off);
                    customName = getString(R.string.device_status_label_datasaver_off);
                    tile.setState(Tile.STATE_INACTIVE);
                }
            } else {
                customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_error_black_24dp);
                tile.setState(Tile.STATE_INACTIVE);
                // The fixed text "Root Error" is used here rather than a string resource.
                customName = "Root Error";
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, customName, customName, customIcon);
        }
    }

    /**
     * Shows whether sync is on. It is called with the provider's status, both at start and from
     * the delayed refresh.
     */
    public final void updateSyncTile(Integer status) {
        Tile tile = getQsTile();
        if (tile != null) {
            Icon customIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon4);
            String customName = "QuickTile 4";
            // 1 is shown as active and 0 as inactive. Other values keep the default icon and the
            // previous state.
            if (status.intValue() != 0) {
                if (status.intValue() == 1) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_black_24dp);
                    customName = getString(R.string.device_status_label_sync_on);
                    tile.setState(Tile.STATE_ACTIVE);
                }
            } else {
                customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_sync_disabled_black_24dp);
                customName = getString(R.string.device_status_label_sync_off);
                tile.setState(Tile.STATE_INACTIVE);
            }
            TileLabelIconHelper.setTileLabelAndIcon(tile, customName, customName, customIcon);
        }
    }

    /**
     * Draws the Wi-Fi tile from a state name, a network name and an RSSI given as text. Both the
     * receiver and onStartListening use it.
     */
    public final void updateWifiTile(String status, String name, String rssiText) {
        // WifiManager is needed only for the not-connected branch, to tell an enabled radio from a
        // disabled one.
        WifiManager wifiManager = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        Tile tile = getQsTile();
        int rssi = 0;
        // A null or non-numeric rssiText throws NumberFormatException and leaves rssi at 0.
        try {
            rssi = Integer.valueOf(rssiText).intValue();
        } catch (NumberFormatException e) {
        }
        if (tile != null) {
            Icon customIcon = Icon.createWithResource(getPackageName(), R.drawable.quicktile_icon4);
            if (NetworkInfo.DetailedState.CONNECTED.toString().equals(status)) {
                // calculateSignalLevel with 5 levels returns 0..4. An RSSI at or above -55 dBm
                // gives 4. An RSSI left at 0 by a failed parse also counts as the strongest level.
                int signalLevel = WifiManager.calculateSignalLevel(rssi, 5);
                if (signalLevel <= -1) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                    name = "QuickTile 4";
                } else if (signalLevel == 0) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_0_bar_black_24dp);
                } else if (signalLevel == 1) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_1_bar_black_24dp);
                } else if (signalLevel == 2) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_2_bar_black_24dp);
                } else if (signalLevel == 3) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_3_bar_black_24dp);
                } else if (signalLevel == 4) {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_4_bar_black_24dp);
                }
                // Every connected case is marked active, and the SSID passed in is kept as the
                // label.
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                // When not connected the label is always cleared. The icon depends only on whether
                // the Wi-Fi radio is on: a "?" overlay when on, the off icon and inactive state
                // when off.
                if (NetworkInfo.DetailedState.DISCONNECTED.toString().equals(status)) {
                    if (wifiManager.isWifiEnabled()) {
                        customIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                        tile.setState(Tile.STATE_ACTIVE);
                    } else {
                        customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                        tile.setState(Tile.STATE_INACTIVE);
                    }
                } else if (wifiManager.isWifiEnabled()) {
                    customIcon = Icon.createWithBitmap(createIconBitmap(R.drawable.ic_signal_wifi_0_bar_black_24dp, 40, 255, "?"));
                    tile.setState(Tile.STATE_ACTIVE);
                } else {
                    customIcon = Icon.createWithResource(getPackageName(), R.drawable.ic_signal_wifi_off_black_24dp);
                    tile.setState(Tile.STATE_INACTIVE);
                }
                name = "";
            }
            // getSSID wraps UTF-8 network names in double quotes, and these are stripped for
            // display. A null name leaves the previous label unchanged.
            if (name != null) {
                String customName = name.replace("\"", "");
                tile.setLabel(customName);
                tile.setContentDescription(customName);
            }
            tile.setIcon(customIcon);
            tile.updateTile();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public final void onClick() {
        // The scheme key is sent as the String "4" because QuickTileRun receives it as a string
        // list extra.
        super.onClick();
        // The tile key and the current cycle are captured before the preference advances.
        // QuickTileRun receives the cycle that was on screen when the user tapped, while the tile
        // moves on to the next one.
        ArrayList<String> schemeKeyList = new ArrayList<>();
        schemeKeyList.add(String.valueOf(4));
        // Preferences are reloaded, because onClick can run without a preceding onStartListening
        // in the same service instance.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int tilecycle = this.prefs.getInt("QT_TileCycle3", 1);
        ArrayList<Integer> runCycleList = new ArrayList<>();
        runCycleList.add(Integer.valueOf(tilecycle));
        SharedPreferences.Editor edit = this.prefs.edit();
        // Cycles wrap within 1..count. With three entries the sequence is 1→2→3→1. A count of zero
        // or less always resets to 1.
        if (tilecycle < this.cycleManager.countEntries(4, 4, "cycle_table")) {
            edit.putInt("QT_TileCycle3", tilecycle + 1);
        } else {
            edit.putInt("QT_TileCycle3", 1);
        }
        // The new cycle is written before onStartListening runs because onStartListening rereads
        // QT_TileCycle3 to draw the tile. It also resets this.tileCycleType and this.delay, so the check
        // on mode below sees the cycle just advanced to, not the one being run.
        edit.commit();
        onStopListening(); // unregisters the receiver of the cycle shown so far
        onStartListening();
        // The lists are captured by the Runnable below, which may run later, after unlocking.
        final ArrayList<String> keys = schemeKeyList;
        final ArrayList<Integer> cycles = runCycleList;
        // With quicktile_unlockandfire set, the run waits for the device to be unlocked.
        if (this.prefs.getBoolean("quicktile_unlockandfire", false)) {
            unlockAndRun(new Runnable() {
                @Override
                public final void run() {
                    QuickTileService_Tile4.this.startTileRun(keys, cycles);
                }
            });
        } else {
            startTileRun(keys, cycles);
        }
        int mode = this.tileCycleType;
        // Only cycle 5 (sync) uses the one-second delay set in onStartListening. The tile shows
        // "..." until DelayedTile4StatusRefresh posts the status read after that delay.
        if (mode == 5) {
            // The delay was set by the onStartListening call just above, so it belongs to the
            // cycle now displayed.
            int currentDelay = this.delay;
            // Show a placeholder until the delayed status update arrives
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithBitmap(createTextBitmap("...", 127)));
            tile.setLabel("");
            tile.updateTile();
            // The refresh thread gets this service, the delay and the kind, and updates the tile
            // after sleeping off the main thread.
            Thread updater = new Thread(new DelayedTile4StatusRefresh(this, currentDelay, mode));
            updater.setName("myTileUpdateThread");
            updater.start();
        }
    }

    /**
     * Starts QuickTileRun with the tile keys and the cycle to run, as two lists matched by index.
     * Here each list holds one entry.
     */
    public final void startTileRun(ArrayList<String> schemeKeys, ArrayList<Integer> runCycles) {
        Intent runIntent = new Intent(this, QuickTileRun.class);
        // A service has no task of its own, so NEW_TASK is needed to start an activity. CLEAR_TASK
        // makes the run start in a fresh task instead of on top of an existing one.
        runIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        runIntent.putExtra("QUICKTILERUN_MODE", 10);
        runIntent.putExtra("SCHEME_KEY_LIST", schemeKeys);
        runIntent.putExtra("TILE_RUNCYCLE", runCycles);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // With fireandclose set, the quick settings panel collapses as the activity starts.
        if (this.prefs.getBoolean("fireandclose", false)) {
            startActivityAndCollapse(runIntent);
        } else {
            startActivity(runIntent);
        }
    }

    /**
     * success tells whether the shell ran and was read, and enabled tells whether its output
     * reported data saver on. enabled is false whenever success is false.
     */
    public final class RootCheckResult {
        public Boolean success;
        public Boolean enabled;

        public RootCheckResult(boolean success, boolean enabled) {
            this.success = Boolean.valueOf(success);
            this.enabled = Boolean.valueOf(enabled);
        }
    }

    /** Queries the data saver state through a root shell. */
    public final class RootCheckTask extends AsyncTask<Integer, Void, RootCheckResult> {
        public RootCheckTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final RootCheckResult doInBackground(Integer... integerArr) {
            try {
                // The command and "exit" are written before waitFor, so the output is read only
                // after the shell has ended. An IOException, such as when su cannot start, reports
                // failure rather than "off".
                Process sh = Runtime.getRuntime().exec("su");
                DataOutputStream stdOut = new DataOutputStream(sh.getOutputStream());
                DataInputStream stdIn = new DataInputStream(sh.getInputStream());
                stdOut.writeBytes("cmd netpolicy get restrict-background \n");
                stdOut.flush();
                stdOut.writeBytes("exit\n");
                stdOut.flush();
                sh.waitFor();
                // Output lacking the word "enabled" counts as data saver off.
                return QuickTileService_Tile4.readStream(stdIn, Charset.defaultCharset()).contains("enabled") ? new RootCheckResult(true, true) : new RootCheckResult(true, false);
            } catch (IOException e) {
                return new RootCheckResult(false, false);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("QT_DataSaver_Check", "root broadcast error 2");
                return new RootCheckResult(false, false);
            }
        }

        @Override
        public final void onPostExecute(RootCheckResult rootCheckResult) {
            super.onPostExecute(rootCheckResult);
            // A failed check is passed on as -66 and shown as the root error tile.
            if (rootCheckResult.success.booleanValue()) {
                try {
                    int i = 1;
                    if (!rootCheckResult.enabled.booleanValue()) {
                        i = 0;
                    }
                    // The int is autoboxed to the Integer parameter: 1 for on, 0 for off.
                    QuickTileService_Tile4.this.updateDataSaverTile(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                QuickTileService_Tile4.this.updateDataSaverTile(-66);
            }
        }
    }

    /**
     * Lines are joined without separators. On a read error, whatever was read so far is returned.
     * Closing the reader also closes the given stream.
     */
    public static String readStream(DataInputStream dataInputStream, Charset charset) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream, charset));
        StringBuilder sb = new StringBuilder(1024);
        try {
            while (true) {
                String ptr = reader.readLine();
                if (ptr == null) {
                    break;
                }
                sb.append(ptr);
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
        return sb.toString();
    }

    /**
     * Refreshes the data saver tile either through an asynchronous root check or directly with the
     * error status.
     */
    public final void checkRootAndUpdate() {
        // With ROOT_CHECK off no shell is started, and the tile goes straight to the -66 state.
        if (this.prefs.getBoolean("ROOT_CHECK", false)) {
            new RootCheckTask().execute();
        } else {
            updateDataSaverTile(-66);
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        // prefs is set here before the receiver or checkRootAndUpdate can read it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String prefskey = "QT_TileCycle3";
        // The query selects the row for tile key 4 and the current cycle, which defaults to 1.
        Cursor dbCursor = new CursorLoader(getBaseContext(), QuickTile_DBProvider.cycleUri.buildUpon().appendQueryParameter("TILE_KEY", String.valueOf(4)).appendQueryParameter("CYCLE", String.valueOf(this.prefs.getInt(prefskey, 1))).build(), new String[]{"cycle_tile_key", "cycle_name", "cycle_icon", "cycle_icon_color", "cycle_linked"}, null, null, null).loadInBackground();
        if (dbCursor != null && dbCursor.moveToFirst()) {
            String cycleName = dbCursor.getString(dbCursor.getColumnIndexOrThrow("cycle_name"));
            String cycle_icon = dbCursor.getString(dbCursor.getColumnIndexOrThrow("cycle_icon"));
            String cycle_icon_color = dbCursor.getString(dbCursor.getColumnIndexOrThrow("cycle_icon_color"));
            int cycle_linked = dbCursor.getInt(dbCursor.getColumnIndexOrThrow("cycle_linked"));
            this.tileCycleType = cycle_linked;
            // A cycle_linked above zero selects a status-driven tile kind (1..6). Zero or less
            // uses the stored name and icon instead. The value is kept in this.tileCycleType so onClick
            // can tell which kind is showing.
            if (cycle_linked > 0) {
                TileStatusProvider tileStatusProvider = this.cycleRepository;
                // The status is read once here for the immediate drawing. Cases 2, 3 and 5 parse
                // its "status" entry as an integer.
                HashMap<String, String> status = tileStatusProvider.getStatus(cycle_linked);
                new IntentFilter("ERROR");
                IntentFilter filter = null;
                // Each case draws the current status at once, then registers for later changes.
                // Case 4 draws nothing here because BATTERY_CHANGED is sticky: registering
                // delivers the current value to the receiver straight away. Case 5 registers
                // nothing and refreshes only through the delayed thread started on click.
                switch (this.tileCycleType) {
                    case 1:
                        this.delay = 0;
                        filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                        updateWifiTile(status.get("status"), status.get("name"), status.get("rssi"));
                        registerReceiver(this.receiver, filter);
                        break;
                    case 2:
                        this.delay = 0;
                        filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                        updateRingerTile(Integer.valueOf(status.get("status")).intValue());
                        registerReceiver(this.receiver, filter);
                        break;
                    case 3:
                        this.delay = 0;
                        filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
                        updateLocationTile(Integer.valueOf(status.get("status")).intValue());
                        registerReceiver(this.receiver, filter);
                        break;
                    case 4:
                        this.delay = 0;
                        filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        registerReceiver(this.receiver, filter);
                        break;
                    case 5:
                        this.delay = 1000;
                        updateSyncTile(Integer.valueOf(status.get("status")));
                        break;
                    case 6:
                        this.delay = 0;
                        filter = new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
                        checkRootAndUpdate();
                        registerReceiver(this.receiver, filter);
                        break;
                    default:
                        break;
                }
                // Logs the "modus" and "status" entries of the status map for every status-driven
                // kind.
                Log.e(this.logTag, "modus: " + status.get("modus") + " status: " + status.get("status"));
            } else if (cycle_icon != null) {
                this.delay = 0;
                // With null type and package, getIdentifier needs a fully qualified
                // "package:type/entry" name. It returns 0 when the name is not found, and the
                // default icon is used instead.
                int tile_icon_pointer = getResources().getIdentifier(cycle_icon, (String) null, (String) null);
                if (tile_icon_pointer == 0) {
                    tile_icon_pointer = R.drawable.quicktile_icon4;
                }
                // formfactor holds the tile state to apply, and starts as inactive.
                int formfactor = Tile.STATE_INACTIVE;
                Tile custyleTile = getQsTile();
                if (custyleTile != null) {
                    Icon customIcon;
                    // "txt#" icons are rendered from text instead of a drawable resource
                    if (cycle_icon.startsWith("txt#")) {
                        // substring(4) drops the four-character "txt#" prefix, so "txt#AB" renders
                        // "AB". This path does not set the tile state, so the previous state is
                        // kept.
                        customIcon = Icon.createWithBitmap(new QuickTileSetupActivity(getBaseContext()).renderEmojiBitmap(cycle_icon.substring(4)));
                    } else {
                        customIcon = Icon.createWithResource(getBaseContext(), tile_icon_pointer);
                        // Only the colour "ffffffff" makes the tile active. Any other colour
                        // leaves it inactive.
                        if (cycle_icon_color.equals("ffffffff")) {
                            formfactor = Tile.STATE_ACTIVE;
                        }
                        custyleTile.setState(formfactor);
                    }
                    custyleTile.setLabel(cycleName);
                    custyleTile.setIcon(customIcon);
                    custyleTile.setContentDescription(cycleName);
                    custyleTile.updateTile();
                }
            }
        }
        // The cursor is closed on every path, including when the row is missing.
        if (dbCursor != null) {
            dbCursor.close();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Opened once per service instance and closed in onDestroy. onClick uses it to count
        // cycles.
        QuickTileDbAdapter quickTileDbAdapter = new QuickTileDbAdapter(getBaseContext());
        this.cycleManager = quickTileDbAdapter;
        quickTileDbAdapter.openDatabase();
        // Created here, before the framework calls onStartListening, which reads it straight away.
        this.cycleRepository = new TileStatusProvider(getBaseContext());
        this.delay = 0;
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
    public final void onStopListening() {
        super.onStopListening();
        // unregisterReceiver throws if the receiver is not registered. That is the case for cycle
        // 5, static cycles and rows not found, so the exception is ignored here.
        try {
            unregisterReceiver(this.receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened, if onCreate got that far.
        QuickTileDbAdapter quickTileDbAdapter = this.cycleManager;
        if (quickTileDbAdapter != null) {
            quickTileDbAdapter.close();
        }
    }
}
