/*
 * Binds each row of a list of launchable apps to a label and an icon. The label and the package
 * name come from the static `appLabels` and `appPackages` lists on `QuickTile_AppLaunchList`,
 * looked up by row position, so those lists must line up with the row positions. The inflater is
 * also static on that class, and the icon is loaded through the package manager of the second
 * constructor context.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final public class AppLaunchAdapter extends ArrayAdapter<String> {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        TextView text;
        int imageMeasure;

        if (convertView == null) {
            convertView = QuickTile_AppLaunchList.layoutInflater.inflate(R.layout.list_row_launch_list, parent, false);
        }
        text = convertView.findViewById(R.id.text_forlaunch);
        text.setText(QuickTile_AppLaunchList.appLabels.get(position));
        // Before the row has been laid out its height is 0, so the icon size falls back to 96.
        // Heights above 96 are also capped: a height of 0 or 120 gives 96, and a height of 48
        // gives 48.
        imageMeasure = convertView.getHeight();
        if (imageMeasure < 1 || imageMeasure > 96)
            imageMeasure = 96;
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(QuickTile_AppLaunchList.appPackages.get(position), 0);
            Drawable icon = pm.getApplicationIcon(ai);
            icon.setBounds(0, 0, imageMeasure, imageMeasure);
            text.setCompoundDrawables(icon, null, null, null);
        } catch (Exception ignored) {
            text.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    /**
     * The first context goes to the base adapter. The separate `c` is kept for the package manager
     * lookups in `getView`.
     */
    public AppLaunchAdapter(Context context, ArrayList<String> list, Context c) {
        super(context, R.layout.list_row_launch_list, list);
        this.context = c;
    }

    public final Context context;
}
