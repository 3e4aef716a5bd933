/*
 * Builds a string map describing one device setting, chosen by an integer kind: Wi-Fi connection,
 * ringer mode, location mode or master sync. Each call queries the system services again through
 * the stored context, so nothing is cached and the map reflects the moment of the call.
 */
package app.quicktile.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.HashMap;

/**
 * Reads the device state that a linked tile cycle shows. The kind is the cycle's cycle_linked: 1
 * Wi-Fi, 2 ringer mode, 3 location mode, 5 master sync. Battery (4) and data saver (6) come from
 * their broadcasts and the root check, so for them the map holds only "modus".
 */
public final class TileStatusProvider {

    public final Context context;

    public TileStatusProvider(Context context) {
        this.context = context;
    }

    /**
     * "modus" is the kind; "status" the state (Wi-Fi: the detailed state's name, such as
     * CONNECTED; others: the number); for Wi-Fi also "name" (the SSID) and "rssi". Never null.
     */
    public HashMap<String, String> getStatus(int kind) {
        HashMap<String, String> status = new HashMap<>();
        status.put("modus", String.valueOf(kind));
        // Any kind without a case, such as 0 or 7, also returns a map holding only "modus".
        switch (kind) {
            case 1:
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                // A null NetworkInfo is reported as DISCONNECTED, so "status" is always set for
                // kind 1.
                status.put("status", (network == null ? NetworkInfo.DetailedState.DISCONNECTED : network.getDetailedState()).toString());
                // Without connection info the SSID becomes an empty string and the rssi 0, so all
                // four keys are always present.
                status.put("name", wifi == null ? "" : wifi.getSSID());
                status.put("rssi", String.valueOf(wifi == null ? 0 : wifi.getRssi()));
                break;
            case 2:
                // Stored as the AudioManager constant: 0 silent, 1 vibrate, 2 normal.
                status.put("status", String.valueOf(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()));
                break;
            case 3:
                // If LOCATION_MODE is unset, the default LOCATION_MODE_OFF makes the value "0".
                status.put("status", String.valueOf(Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)));
                break;
            case 5:
                // Master sync is read statically, without the context.
                status.put("status", ContentResolver.getMasterSyncAutomatically() ? "1" : "0");
                break;
            default:
                break;
        }
        return status;
    }
}
