/*
 * Drives each of the ten Quick Settings tile services the way SystemUI would, under Robolectric,
 * and checks the label, icon and state each one shows. Every test first edits the app's database
 * through QuickTileDbAdapter. Then listening(n) creates the service for tile n, starts it
 * listening and drains the main looper, so posted redraws land before the assertions. Cycles are
 * advanced with onClick. The current cycle is read back from default shared preferences, and the
 * run activity it launched is read from the shadowed application. Linked cycles get their device
 * state from Robolectric shadows and broadcasts.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import app.quicktile.ui.QuickTileDbAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The ten tiles as SystemUI drives them: created, listening, tapped (never destroyed). */
@RunWith(RobolectricTestRunner.class)
public class QuickTileServicesTest {

    /**
     * Indexed by tile number minus one, so TILES[0] is tile 1 and TILES[9] is tile 10. Both
     * listening and StartApp rely on that order.
     */
    static final Class<?>[] TILES = {QuickTileService.class, QuickTileService_Tile2.class,
            QuickTileService_Tile3.class, QuickTileService_Tile4.class, QuickTileService_Tile5.class,
            QuickTileService_Tile6.class, QuickTileService_Tile7.class, QuickTileService_Tile8.class,
            QuickTileService_Tile9.class, QuickTileService_Tile10.class};

    Application app;
    /**
     * Opened fresh before every test. Its db field is used directly for SQL the adapter has no
     * method for.
     */
    QuickTileDbAdapter db;

    @Before
    public void openDatabase() {
        app = RuntimeEnvironment.getApplication();
        db = new QuickTileDbAdapter(app);
        db.openDatabase();
    }

    /**
     * The cast is unchecked because TILES is typed Class<?>, but every entry is a TileService
     * subclass. Draining the main looper after onStartListening lets any redraw the service posts
     * run before the caller reads getQsTile.
     */
    @SuppressWarnings("unchecked")
    static TileService listening(int n) {
        TileService tile = Robolectric.setupService((Class<? extends TileService>) TILES[n - 1]);
        tile.onStartListening();
        ShadowLooper.idleMainLooper();
        return tile;
    }

    /**
     * Sets cycle_linked on cycle 1 of tile n only, and later cycles keep their own value. The kind
     * picks the device status shown: in linkedTilesShowTheDeviceStatus, 2 gives the ringer label,
     * 1 the Wi-Fi name and 4 the battery text.
     */
    void link(int n, int kind) {
        db.db.execSQL("UPDATE cycle_table SET cycle_linked=? WHERE cycle_tile_key=? AND cycle_number=1",
                new Object[] {kind, n});
    }

    @Test
    public void eachTileShowsItsSeededCycle() {
        for (int n = 1; n <= 10; n++) {
            Tile tile = listening(n).getQsTile();
            assertEquals("QuickTile " + n, tile.getLabel().toString());
            assertEquals(Tile.STATE_ACTIVE, tile.getState());
            // Tile 1's icon is a plain resource. Tiles 2 to 10 are looked up by name, so tile 4
            // expects quicktile_icon4.
            int icon = n == 1 ? R.drawable.quicktile_icon
                    : app.getResources().getIdentifier("quicktile_icon" + n, "drawable", app.getPackageName());
            assertEquals("tile " + n, icon, tile.getIcon().getResId());
        }
    }

    @Test
    public void aTapAdvancesTheCycleWrapsAndStartsTheRun() {
        for (int n = 1; n <= 10; n++) {
            // Adds a second cycle whose icon is given as a package:type/name string, which the
            // tile must resolve to R.drawable.ic_android_black_24dp.
            db.insertCycle(n, 2, "Second " + n, "com.norvato.quicktile:drawable/ic_android_black_24dp",
                    "255", "ff888888", 1, 1, 0);
            TileService service = listening(n);

            // On the first tap the stored cycle moves from 1 to 2, the tile redraws as cycle 2 and
            // inactive, and the run carries cycle 1, the one shown when tapped. The preference key
            // is zero-based, so tile 3 stores under QT_TileCycle2.
            service.onClick();
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("QT_TileCycle" + (n - 1), 1));
            Tile tile = service.getQsTile();
            assertEquals("Second " + n, tile.getLabel().toString());
            assertEquals(R.drawable.ic_android_black_24dp, tile.getIcon().getResId());
            assertEquals(Tile.STATE_INACTIVE, tile.getState());
            assertRunStarted(n, 1);

            // The second tap wraps 2 back to 1 and runs cycle 2, so the run always uses the cycle
            // that was on the tile before the tap.
            service.onClick();
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("QT_TileCycle" + (n - 1), 1));
            assertEquals("QuickTile " + n, service.getQsTile().getLabel().toString());
            assertRunStarted(n, 2);
        }
    }

    /**
     * Consumes the next started activity, so each call checks exactly one tap. The run must target
     * QuickTileRun with mode 10, with the tile number as the only scheme key and the given cycle
     * as the only run cycle.
     */
    void assertRunStarted(int n, int cycle) {
        Intent run = shadowOf(app).getNextStartedActivity();
        assertNotNull("tile " + n, run);
        assertEquals(QuickTileRun.class.getName(), run.getComponent().getClassName());
        assertEquals(10, run.getIntExtra("QUICKTILERUN_MODE", 0));
        assertEquals(new ArrayList<>(Arrays.asList(String.valueOf(n))), run.getStringArrayListExtra("SCHEME_KEY_LIST"));
        assertEquals(new ArrayList<>(Arrays.asList(cycle)), run.getIntegerArrayListExtra("TILE_RUNCYCLE"));
    }

    @Test
    public void linkedTilesShowTheDeviceStatus() {
        // Vibrate is set before the tile listens, so its first draw reads it. The later broadcast
        // shows that a tile already listening redraws on a ringer change without being restarted.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        link(2, 2);
        TileService ringer = listening(2);
        assertEquals(app.getString(R.string.sp_vibrate), ringer.getQsTile().getLabel().toString());
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sp_silent), ringer.getQsTile().getLabel().toString());

        // The Wi-Fi tile needs both a connected Wi-Fi network and connection info. With an RSSI of
        // -50 it is expected to show the four-bar icon and be active.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        link(5, 1);
        Tile wifi = listening(5).getQsTile();
        assertEquals("Home", wifi.getLabel().toString());
        assertEquals(R.drawable.ic_signal_wifi_4_bar_black_24dp, wifi.getIcon().getResId());
        assertEquals(Tile.STATE_ACTIVE, wifi.getState());

        // Sent sticky, so the battery tile reads it as soon as it starts listening instead of
        // waiting for a new broadcast.
        app.sendStickyBroadcast(battery());
        link(9, 4);
        assertEquals("4123mV", listening(9).getQsTile().getLabel().toString());
    }

    /**
     * Temperature is in tenths of a degree and voltage in millivolts, so 315 prints as 31.5°C and
     * 4123 as 4123mV. Level 45 of scale 50 never appears in the labels asserted here.
     */
    static Intent battery() {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("temperature", 315).putExtra("voltage", 4123);
    }

    @Test
    public void batteryPreferencesChooseTheTextAndTheUnit() {
        app.sendStickyBroadcast(battery());
        // With this preference on and Celsius, the label is voltage then temperature: 4123mV and
        // 315 / 10 = 31.5°C.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("QT_DeviceStatus_ShowOnlyPercentage", true).commit();
        link(1, 4);
        assertEquals("4123mV 31.5°C", listening(1).getQsTile().getLabel().toString());
        // In Fahrenheit, 31.5 × 9 / 5 + 32 = 88.7. The tile is started listening again so it reads
        // the new preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("QT_DeviceStatus_ShowTempInFahrenheit", true).commit();
        assertEquals("4123mV 88.7°F", listening(1).getQsTile().getLabel().toString());
    }

    @Test
    public void aTapOnASyncTileRedrawsItOnceTheSyncStateHasSettled() throws Exception {
        // Master sync starts on, so the first draw shows the sync-on label. The tap blanks the
        // label. After sync is switched off, the loop polls up to 50 × 100 ms = 5 s for the label
        // to come back, because this redraw is not driven by draining the main looper.
        ContentResolver.setMasterSyncAutomatically(true);
        link(4, 5);
        TileService service = listening(4);
        assertEquals(app.getString(R.string.device_status_label_sync_on), service.getQsTile().getLabel().toString());
        service.onClick();
        assertEquals("", service.getQsTile().getLabel().toString());
        ContentResolver.setMasterSyncAutomatically(false);
        for (int i = 0; i < 50 && service.getQsTile().getLabel().length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(app.getString(R.string.device_status_label_sync_off), service.getQsTile().getLabel().toString());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }

    @Test
    public void dataSaverWithoutRootSaysSo() {
        // Kind 6 needs root. Without it the tile shows a fixed error label and stays inactive.
        link(6, 6);
        Tile tile = listening(6).getQsTile();
        assertEquals("Root Error", tile.getLabel().toString());
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextIconIsDrawnFromItsText() {
        // Native graphics lets the text really be drawn. An icon string starting with txt# must
        // come out as a bitmap icon rather than a resource.
        db.updateCycle(7, 1, null, "txt#AB", "255", "ffffffff");
        Icon icon = listening(7).getQsTile().getIcon();
        assertEquals(Icon.TYPE_BITMAP, icon.getType());
    }

    @Test
    public void theStatusOfACycleLeftBehindNoLongerRedrawsTheTile() {
        // Cycle 1 follows the ringer while cycle 2 is plain. Once the tap moves to cycle 2, a
        // ringer broadcast must leave the Plain label alone, and the icon string 0 must still
        // resolve to a nonzero resource.
        for (int n = 1; n <= 10; n++) {
            link(n, 2);
            db.insertCycle(n, 2, "Plain", "0", "255", "ffffffff", 1, 1, 0);
            TileService service = listening(n);
            service.onClick();
            app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                    .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
            ShadowLooper.idleMainLooper();
            assertEquals("tile " + n, "Plain", service.getQsTile().getLabel().toString());
            assertTrue(service.getQsTile().getIcon().getResId() != 0);
        }
    }
}
