/*
 * Lists the tile action groups and reports the tapped group's position to the host. onAttach binds
 * the host as TileGroupListener, and onCreateView inflates and themes the shared list layout.
 * onActivityCreated builds one row per name in QuickTile.activityGroupNames, and each tap reports
 * the row position as the group number.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.SettingsIconAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TileGroupListFragment
extends ListFragment {
    public TileGroupListener groupListener;
    public String[] groupNames;
    public View view;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.groupNames = QuickTile.activityGroupNames;
        ArrayList<HashMap<String, ?>> arrayList = new ArrayList<HashMap<String, ?>>();
        for (int i = 0; i < this.groupNames.length; ++i) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value1", groupNames[i]);
            // "count" holds the row index as text, such as "0" or "1". It is passed to
            // SettingsIconAdapter bound to the left image view.
            hashMap.put("count", String.valueOf(i));
            arrayList.add(hashMap);
        }
        String[] from = new String[]{"value1", "count"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left};
        this.setListAdapter(new SettingsIconAdapter(this, this.getActivity(), arrayList, from, to));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.simple_list, viewGroup, false);
        TextView textView = (TextView)this.view.findViewById(R.id.list_label);
        // The header text is fixed, and its colour and the list background follow the theme colour
        // for argument 2.
        textView.setText(R.string.activity_group);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(this.getActivity());
        textView.setTextColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        ListView listView = (ListView)this.view.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.background_color_light)));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        return this.view;
    }

    @Override
    public final void onListItemClick(ListView list, View row, int position, long id) {
        // The position is reported as the group number, so the order of activityGroupNames fixes
        // which number each group gets.
        this.groupListener.onGroupSelected(position);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TileGroupListener, or attaching fails with a
            // ClassCastException.
            this.groupListener = (TileGroupListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement ListFragmentListener_group");
        }
    }

    public static interface TileGroupListener {
        void onGroupSelected(int group);
    }

}
