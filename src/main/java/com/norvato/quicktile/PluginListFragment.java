/*
 * Lists installed activities that answer a plug-in edit-setting intent and reports the one the
 * user taps. onAttach binds the host as PluginListener, and onCreateView inflates and themes the
 * list. onActivityCreated queries the package manager and fills plugins with one map per matching
 * activity. plugins is shared between building and clicking: the tapped position indexes straight
 * into it to pull the package, component and label.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.quicktile.ui.IconRowAdapter;
import app.quicktile.ui.QuickTileSetupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginListFragment
extends ListFragment {
    public PluginListener pluginListener;
    public View view;
    /**
     * Each map holds "name" (the activity's label), "package" (its app's package name) and
     * "package_component" (the activity's class name). The order follows the queryIntentActivities
     * result.
     */
    public ArrayList<Map<String, ?>> plugins;

    @Override
    public final void onListItemClick(ListView list, View row, int position, long id) {
        String message = "Plugin: " + this.plugins.get(position).get("name");
        Log.i("QuickTile", message);
        // Relies on the list position matching the plugins index, which holds because the adapter
        // is built from this same list.
        this.pluginListener.onPluginSelected(this.plugins.get(position).get("package").toString(), this.plugins.get(position).get("package_component").toString(), this.plugins.get(position).get("name").toString());
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("GROUP");
        }
        // Activities of installed Locale/Tasker plug-ins
        Intent intent = new Intent();
        intent.setAction("com.twofortyfouram.locale.intent.action.EDIT_SETTING");
        PackageManager packageManager = this.getActivity().getPackageManager();
        // MATCH_ALL asks for every matching activity, not only default ones. An empty result gives
        // an empty list.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        this.plugins = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            ActivityInfo activityInfo = list.get(i).activityInfo;
            String packageName = activityInfo.applicationInfo.packageName;
            String componentName = activityInfo.name;
            String label = activityInfo.loadLabel(packageManager).toString();
            int icon = activityInfo.applicationInfo.icon;
            hashMap.put("name", label);
            hashMap.put("package", packageName);
            hashMap.put("package_component", componentName);
            this.plugins.add(hashMap);
        }
        // "package" feeds three views, so IconRowAdapter gets the package name for the left image,
        // the root text and the plug-in image alike.
        String[] from = new String[]{"name", "package", "package", "package"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left, R.id.root_txt, R.id.row_image_plugin};
        this.setListAdapter(new IconRowAdapter(this, this.getActivity(), this.plugins, from, to));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.simple_list, viewGroup, false);
        TextView textView = (TextView)this.view.findViewById(R.id.list_label);
        // The header text is fixed, and its colour and the list background follow the theme colour
        // for argument 2, as in the other list fragments.
        textView.setText(R.string.title_activity_plugin);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(this.getActivity());
        textView.setTextColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        ListView listView = (ListView)this.view.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.background_color_light)));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        return this.view;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.getResources().getString(R.string.no_3rd_party_plugins);
        try {
            // The host must implement PluginListener, or attaching fails with a
            // ClassCastException.
            this.pluginListener = (PluginListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement ListFragmentListener_Plugin");
        }
    }

    public static interface PluginListener {
        void onPluginSelected(String packageName, String componentName, String name);
    }

}
