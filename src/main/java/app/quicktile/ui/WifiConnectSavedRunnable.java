/*
 * Looks up a saved Wi-Fi network by SSID and switches the device to it, polling until the
 * configured-network list is returned. Afterwards every saved network is enabled again, so only
 * the one connection attempt is forced. Any exception is printed and dropped.
 */
package app.quicktile.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.norvato.quicktile.QuickTileRun;

import java.util.List;

/**
 * Connects to the configured network whose SSID equals owner.ssid, then re-enables every
 * configured network.
 */
public final class WifiConnectSavedRunnable implements Runnable {
    public final QuickTileRun owner;

    public WifiConnectSavedRunnable(QuickTileRun quickTileRun) {
        owner = quickTileRun;
    }

    @Override
    public void run() {

        try {

            WifiManager wifi = (WifiManager) owner.activeContext.getSystemService(Context.WIFI_SERVICE);
            // counter advances only on attempts that returned null, and the attempts follow each
            // other with no pause between them.
            int counter = 0;
            // retry until the list of configured networks is available
            while (counter < 40) {
                // Makes up to 40 attempts. The first non-null list ends the loop, whether or not
                // the SSID matched.
                List<WifiConfiguration> scanResult = wifi.getConfiguredNetworks();
                if (scanResult != null) {
                    for (WifiConfiguration network : scanResult) {
                        if (network.SSID != null) {
                            Log.v("QuickTile", "ssid: " + network.SSID);
                            // This is an exact string comparison, so owner.ssid must be in the
                            // same form as the stored SSID.
                            if (network.SSID.equals(owner.ssid)) {
                                // connect to the network with the requested SSID
                                wifi.disconnect();
                                // Passing true disables the other networks, which the loop below
                                // re-enables.
                                wifi.enableNetwork(network.networkId, true);
                                wifi.reconnect();
                                Log.d("QuickTile", "ssid connect: " + network.SSID);
                                // This break leaves only the for loop; the break after it ends the
                                // while loop.
                                break;
                            }
                        }
                    }
                    break;
                }
                // Reached only when the list was null; after 40 null results the loop gives up and
                // goes on to the re-enable step.
                Log.d("QuickTile", "ssid not available " + counter);
                counter++;
            }
            // re-enable all configured networks without disabling the others
            for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
                if (network.SSID != null) {
                    wifi.enableNetwork(network.networkId, false);
                }
            }
        } catch (Exception e) {
            // Failures from the Wi-Fi service calls end up here, so run never throws.
            e.printStackTrace();
        }
    }
}
