/*
 * Shows the tile actions of one group and forwards a tap to the host, refusing some actions unless
 * the root check preference is on. onAttach prepares the fallback label used for group 7 and binds
 * the host as TileActionListener. onActivityCreated reads ROOT_CHECK and the group index, picks
 * that group's name array and builds the rows. onListItemClick reads the same two fields, so the
 * list shown and the click filter agree on group and flag.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.quicktile.ui.ActivityRowAdapter;
import app.quicktile.ui.QuickTileSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TileActionListFragment
extends ListFragment {
    /**
     * Defaults to 0 when there are no arguments, which selects the network names.
     */
    public int groupIndex;
    public View view;
    /**
     * Read from the default shared preferences key ROOT_CHECK, false when unset. It drives both
     * the click filter and applyBackground.
     */
    public boolean rootCheckEnabled;
    public TileActionListener tileActionListener;
    public String[] labels;
    public Bundle arguments;
    /**
     * Built in onAttach because it needs resources. Group 7 shows this single entry.
     */
    public String[] noPluginLabels;

    /**
     * Paints the view with the theme colour for argument 2 when the root check is on, otherwise
     * with grey_logo. It reads rootCheckEnabled, so call it only after onActivityCreated has set
     * the flag.
     */
    public static void applyBackground(TileActionListFragment tileActionListFragment, View view) {
        int color;
        if (tileActionListFragment.rootCheckEnabled) {
            QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(tileActionListFragment.getActivity());
            color = tileActionListFragment.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null);
        } else {
            color = tileActionListFragment.getResources().getColor(R.color.grey_logo);
        }
        view.setBackgroundColor(color);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.arguments = getArguments();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.rootCheckEnabled = sharedPreferences.getBoolean("ROOT_CHECK", false);
        Bundle bundle = this.arguments;
        if (bundle != null) {
            this.groupIndex = bundle.getInt("GROUP");
        }
        // Groups 0 to 8 map to fixed name arrays. Any other index shows a single ERROR row.
        switch (this.groupIndex) {
            default: {
                this.labels = new String[]{"ERROR"};
                break;
            }
            case 8: {
                this.labels = QuickTile.labsNames;
                break;
            }
            case 7: {
                this.labels = this.noPluginLabels;
                break;
            }
            case 6: {
                this.labels = QuickTile.miscNames;
                break;
            }
            case 5: {
                this.labels = QuickTile.calendarNames;
                break;
            }
            case 4: {
                this.labels = QuickTile.phoneNames;
                break;
            }
            case 3: {
                this.labels = QuickTile.ttsNames;
                break;
            }
            case 2: {
                this.labels = QuickTile.launchNames;
                break;
            }
            case 1: {
                this.labels = QuickTile.settingsNames;
                break;
            }
            case 0: {
                this.labels = QuickTile.networkNames;
            }
        }
        ArrayList<HashMap<String, ?>> arrayList = new ArrayList<HashMap<String, ?>>();
        for (int i = 0; i < this.labels.length; ++i) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value1", labels[i]);
            // The group key, for example "2#4" for group 2 row 4, is bound to the left image, the
            // plug-in image and the root text views, so ActivityRowAdapter receives it for all
            // three.
            hashMap.put("group", groupIndex + "#" + i);
            arrayList.add(hashMap);
        }
        String[] from = new String[]{"value1", "group", "group", "group"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left, R.id.row_image_plugin, R.id.root_txt};
        this.setListAdapter(new ActivityRowAdapter(this, this.getActivity(), arrayList, from, to));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.simple_list, viewGroup, false);
        TextView textView = (TextView)this.view.findViewById(R.id.list_label);
        textView.setText(getString(R.string.title_activity));
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(getActivity());
        textView.setTextColor(getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        ListView listView = (ListView)this.view.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.background_color_light)));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        return this.view;
    }

    @Override
    public final void onListItemClick(ListView list, View row, int position, long id) {
        if (!this.rootCheckEnabled) {
            // These activities need root; without the root check they are refused
            switch (QuickTile_createActivity.mapActivityNumber(this.groupIndex, position)) {
                default: {
                    this.tileActionListener.onTileSelected(this.groupIndex, position);
                    break;
                }
                case 45: 
                case 46: 
                case 47: 
                case 61: 
                case 62: 
                case 63: 
                case 64: 
                case 8: 
                case 22: 
                case 32: 
                case 41: 
                case 49: 
                case 59: 
                case 66: 
                case 67: {
                    // A refused tap shows a short centred toast and never calls the listener.
                    Toast toast = Toast.makeText(this.getContext(), this.getString(R.string.no_root_detected), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } else {
            // With the root check on, every row is passed through without mapping.
            this.tileActionListener.onTileSelected(this.groupIndex, position);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.noPluginLabels = new String[]{this.getResources().getString(R.string.no_3rd_party_plugins)};
        try {
            // The host must implement TileActionListener, or attaching fails with a
            // ClassCastException.
            this.tileActionListener = (TileActionListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement ListFragmentListener_child");
        }
    }

    public static interface TileActionListener {
        void onTileSelected(int group, int position);
    }

}
