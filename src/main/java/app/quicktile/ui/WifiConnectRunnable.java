/*
 * Joins a Wi-Fi network using the SSID, password and security type held on the running activity,
 * turning Wi-Fi on first if needed. It builds a WifiConfiguration and reuses the saved entry with
 * the same quoted SSID, or adds a new one. It then connects, waits, and re-enables every network
 * from the saved list taken earlier. The SSID is copied into the activity's shared pendingValue,
 * and every failure is only printed.
 */
package app.quicktile.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.norvato.quicktile.QuickTileRun;

import java.util.ArrayList;
import java.util.List;

public final class WifiConnectRunnable implements Runnable {
    public final QuickTileRun activity;

    public WifiConnectRunnable(QuickTileRun activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {

            WifiManager manager = ((WifiManager) this.activity.activeContext.getSystemService(Context.WIFI_SERVICE));

            // When Wi-Fi was off, it is switched on and waitSeconds is called with "5000" so that
            // the steps below run after that pause.
            if (!manager.isWifiEnabled()) {
                manager.setWifiEnabled(true);
                this.activity.waitSeconds("5000");
            }
            this.activity.pendingValue = this.activity.newSsid;
            String wpa = this.activity.newPassword;

            // a value still holding the "%_" placeholder aborts the substitution, leaving the values as they are
            try {
                if (this.activity.pendingValue.contains("%_")) throw new NullPointerException();
                this.activity.pendingValue =this.activity.pendingValue;


                if (this.activity.pendingValue.contains("%_")) throw new NullPointerException();
                ArrayList arrayList=this.activity.activityParams;

                if (wpa.contains("%_")) throw new NullPointerException();
                if (wpa.contains("%_")) throw new NullPointerException();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or non-numeric security type leaves -1, which matches none of the branches
            // below, so no key-management bit is set.
            int securityType = -1;

            try {
                securityType = Integer.parseInt(this.activity.newSecurityType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            WifiConfiguration wifi_configuration = new WifiConfiguration();

            // WifiConfiguration expects text SSIDs and passphrases wrapped in double quotes, for
            // example "Home" rather than Home.
            wifi_configuration.SSID = "\"" + this.activity.pendingValue + "\"";

            wifi_configuration.preSharedKey = "\"" + wpa + "\"";

            wifi_configuration.hiddenSSID = false;
            wifi_configuration.status = WifiConfiguration.Status.ENABLED;
            wifi_configuration.priority = 1;
            // All four group ciphers, both pairwise ciphers and both RSN and WPA protocols are
            // allowed, so the choice of security rests only on key management.
            wifi_configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifi_configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifi_configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifi_configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifi_configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifi_configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifi_configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifi_configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            // 0 marks an open network, 1 allows both PSK and EAP key management, and 2 allows PSK
            // only.
            if (securityType == 0) {
                wifi_configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                Log.v("QuickTile", "config sec 0 " );
            } else if (securityType == 1) {
                wifi_configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifi_configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                Log.v("QuickTile", "config sec 1 " );

            }  else if (securityType == 2) {
                wifi_configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                Log.v("QuickTile", "config sec 2 " );

            }



            Boolean ssid_found = false;
            // -5 is a marker that only shows in the log line when no saved network matches.
            int netId_found = -5;



            List<WifiConfiguration> mConfiguredNetworks = manager.getConfiguredNetworks(); //get all configured networks

            // A null list stops the run before anything is added or changed, and only an error is
            // logged.
            if (mConfiguredNetworks == null) {
                Log.e("QuickTile", "ERROR: WiFi list null. Activity stopped!");
                return;
            }


            try {

                for(WifiConfiguration wifiItem: mConfiguredNetworks){
                    // Saved entries store their SSID quoted too, so the lookup compares against
                    // the same quoted form that the new configuration uses.
                    if (wifiItem.SSID!= null) if (wifiItem.SSID.equals("\"" + this.activity.pendingValue + "\"")) {
                        netId_found = wifiItem.networkId;
                        ssid_found = true;

                        Log.v("QuickTile", "ssid da: " + netId_found);
                        break;

                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            // enableNetwork with true also disables every other saved network, so the device aims
            // at this one; saveConfiguration stores that state before reconnect.
            if (!ssid_found) {
                Log.v("QuickTile", "ssid NOT found: " + netId_found);

                int netId = manager.addNetwork(wifi_configuration);
                manager.enableNetwork(netId, true);
                manager.saveConfiguration();
                manager.reconnect();


            } else {

                // Setting networkId makes updateNetwork overwrite the saved entry with the new
                // password and security settings instead of adding a duplicate.
                wifi_configuration.networkId = netId_found;
                manager.updateNetwork(wifi_configuration);
                manager.enableNetwork(netId_found, true);
                manager.saveConfiguration();
                manager.reconnect();
                Log.v("QuickTile", "update ssid found: " + netId_found);
            }

            if (!ssid_found) Log.d("QuickTile", "ssid not found");
            // After the pause, the networks in the earlier list are re-enabled without forcing a
            // connection, so they can be joined again later. A network added above was not in that
            // list and is left as it is.
            this.activity.waitSeconds("1000");

            for (WifiConfiguration wificonf : mConfiguredNetworks) {

                if (wificonf.SSID!= null)
                    manager.enableNetwork(wificonf.networkId, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
