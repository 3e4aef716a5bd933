/*
 * Handles a tap in the app launch list. For most activity numbers it stores the tapped package
 * name as the result parameter and finishes. For activity number 36 it instead shows a chooser of
 * that package's exported activities. Picking one stores package, "/#/" and class name, then
 * finishes with the result; cancel finishes without calling finishWithResult. It reads the static
 * activityNr and appPackages of QuickTile_AppLaunchList, whose order must match the list
 * positions.
 */
package app.quicktile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import com.norvato.quicktile.QuickTile_AppLaunchList;
import com.norvato.quicktile.R;

import java.util.ArrayList;

/**
 * Listener for app list click
 */
public final class AppLaunchItemClickListener implements AdapterView.OnItemClickListener {
    public final QuickTile_AppLaunchList activity;

    public AppLaunchItemClickListener(QuickTile_AppLaunchList activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //	connect the field picked by the user (pick up the right app package name)
        int activityNr = QuickTile_AppLaunchList.activityNr;
        if (activityNr == 36) {
            // get all activities of this app and convert these to string
            String pckg = QuickTile_AppLaunchList.appPackages.get(position);
            PackageManager pckMgr = activity.getPackageManager();
            ArrayList<String> classNames = new ArrayList<>();
            // Starting from an empty PackageInfo lets a failed lookup fall back to a zero-length
            // activity array, so the loop adds nothing and the chooser opens empty.
            PackageInfo pckgInfo = new PackageInfo();
            // get full package details
            try {
                pckgInfo = pckMgr.getPackageInfo(pckg, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                pckgInfo.activities = new ActivityInfo[0];
            }
            // keep the exported activities
            for (ActivityInfo a : pckgInfo.activities) {
                // Null entries are skipped, and only exported activities are kept because only
                // those can be started from another app.
                if ((a != null) && (a.exported)) {
                    classNames.add(a.name);
                }
            }
            // now convert the list to array ...
            final String[] names = classNames.toArray(new String[classNames.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.please_choose_activity_not_all_activities_will_launch));
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // For package "com.example.app" and class "com.example.app.Main" the parameter
                    // becomes "com.example.app/#/com.example.app.Main".
                    activity.parameter = pckg + "/#/" + names[item];
                    activity.alertDialog.dismiss();
                    activity.finishWithResult();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.alertDialog.dismiss();
                    // Closes the list without a result, since finishWithResult is not called here.
                    activity.finish();
                }
            });
            activity.alertDialog = builder.create();
            activity.alertDialog.show();
        } else {
            activity.parameter = QuickTile_AppLaunchList.appPackages.get(position);
            activity.finishWithResult();
        }
    }
}
