/*
 * Lists the device's saved Wi-Fi networks for one tile activity and reports the chosen name along
 * with that activity number. onAttach binds the host as WifiNetworkListener, and onCreateView
 * inflates the list and keeps its label. onActivityCreated reads "activity_nr", fills networkNames
 * and builds the rows. Only activity number 28 produces network names; any other number yields a
 * single error row. The click handler indexes networkNames by list position, so that array and the
 * adapter rows share the same order.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.WifiIconAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WifiNetworkListFragment
extends ListFragment {
    public WifiNetworkListener wifiListener;
    public String[] networkNames;
    /**
     * Stays 0 when no arguments were given, and in every case it must be a valid index into
     * activityOrderNames.
     */
    public int activityNumber;
    public View view;
    /**
     * Set in onCreateView, which runs before onActivityCreated, so the title and the error text
     * can be written there.
     */
    public TextView viewText;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.activityNumber = bundle.getInt("activity_nr");
        }
        this.viewText.setText(QuickTile.activityOrderNames[this.activityNumber]);
        if (this.activityNumber == 28) {
            WifiManager wifiManager = (WifiManager)this.getActivity().getSystemService(Context.WIFI_SERVICE);
            ArrayList<String> arrayList = new ArrayList<String>();
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            // A null configured-network list is reported in a long toast and as a second label
            // line, and the list then stays empty.
            if (list == null) {
                Toast.makeText(this.getActivity(), R.string.wifi_list_not_accessible_please_enable_wifi_first, Toast.LENGTH_LONG).show();
                this.viewText.setText(QuickTile.activityOrderNames[this.activityNumber]
                        + "\n" + this.getString(R.string.wifi_list_not_accessible_please_enable_wifi_first));
            } else {
                Iterator<WifiConfiguration> iterator = list.iterator();
                while (iterator.hasNext()) {
                    String ssid = iterator.next().SSID;
                    // Entries without an SSID are skipped, so there can be fewer rows than
                    // configured networks.
                    if (ssid == null) continue;
                    arrayList.add(ssid);
                }
            }
            // Gives networkNames a new array of exactly the collected size and copies the SSIDs
            // into it in order. Zero networks gives an empty array and no rows.
            arrayList.toArray(this.networkNames = new String[arrayList.size()]);
        } else {
            this.networkNames = new String[]{"ERROR PARAMETER MISSING"};
            Log.e("QuickTile", "ERROR PARAMETER MISSING");
        }
        ArrayList<HashMap<String, ?>> arrayList = new ArrayList<HashMap<String, ?>>();
        for (int i = 0; i < this.networkNames.length; ++i) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value1", this.networkNames[i]);
            // Every row uses the same "onlyWifi" icon key.
            hashMap.put("icon", "onlyWifi");
            arrayList.add(hashMap);
        }
        String[] from = new String[]{"value1", "icon"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left};
        this.setListAdapter(new WifiIconAdapter(this.getActivity(), arrayList, from, to));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.simple_list, viewGroup, false);
        this.viewText = (TextView)this.view.findViewById(R.id.list_label);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(this.getActivity());
        this.viewText.setTextColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        ListView listView = (ListView)this.view.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.background_color_light)));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        return this.view;
    }

    @Override
    public final void onListItemClick(ListView list, View row, int position, long id) {
        // position indexes networkNames directly, matching the row that was built from it.
        this.wifiListener.onNetworkSelected(this.networkNames[position], this.activityNumber);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement WifiNetworkListener, or attaching fails with a
            // ClassCastException.
            this.wifiListener = (WifiNetworkListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement ListFragmentListener_DevicePara");
        }
    }

    public static interface WifiNetworkListener {
        void onNetworkSelected(String networkName, int activityNumber);
    }

}
