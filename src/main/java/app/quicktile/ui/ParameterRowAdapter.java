/*
 * Chooses each parameter row's left icon from a "<groupNr>#<flag>" string. groupNr selects either
 * an icon array indexed by flag or one fixed drawable. Arrays are loaded into the host fragment's
 * shared typedArray field and recycled within the same case, so that field never holds a live
 * array once the case ends.
 */
package app.quicktile.ui;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.ParameterListFragment;
import com.norvato.quicktile.R;

import java.util.ArrayList;

public final class ParameterRowAdapter extends android.widget.SimpleAdapter {
    /**
     * Fragment that supplies resources and the typedArray field used while binding.
     */
    public final ParameterListFragment host;

    public ParameterRowAdapter(
            ParameterListFragment host,
            FragmentActivity activity,
            ArrayList rows,
            String[] from,
            int[] to) {
        super(activity, rows, R.layout.simple_list_row, from, to);
        this.host = host;
    }

    @Override
    public void setViewImage(ImageView image, String iconString) {
        // Only row_image_left is bound here; any other image view is left as it is, without the
        // SimpleAdapter default.
        switch (image.getId()) {
            case R.id.row_image_left:
                // iconString has the form <groupNr>#<iconNr>
                String[] split = iconString.split("#", -1);
                // Example: "7#1" gives groupNr 7, so drawable 1 of parameter_ringer_icons is
                // shown. A string without "#", or with a non-numeric part, throws.
                int groupNr = Integer.parseInt(split[0]);
                int flag    = Integer.parseInt(split[1]);
                // For the array-backed groups, flag must be a valid index into the chosen array.
                switch (groupNr) {
                    case 5:
                    case 6:
                        // Groups 5 and 6 share the on/off/toggle array with the longer group list
                        // further down.
                        host.typedArray = host.getResources().obtainTypedArray(R.array.parameter_onoffftoggle_icons);
                        image.setImageDrawable(host.typedArray.getDrawable(flag));
                        host.typedArray.recycle();
                        break;
                    case 31:
                        image.setImageResource(R.drawable.ic_settings_display_white_48dp);
                        break;
                    case 59:
                        image.setImageResource(R.drawable.ic_perm_data_setting_white_48dp);
                        break;
                    case 37:
                        image.setImageResource(R.drawable.ic_bluetooth_searching_white_48dp);
                        break;
                    case 7:
                        host.typedArray = host.getResources().obtainTypedArray(R.array.parameter_ringer_icons);
                        image.setImageDrawable(host.typedArray.getDrawable(flag));
                        host.typedArray.recycle();
                        break;
                    case 12:
                        host.typedArray = host.getResources().obtainTypedArray(R.array.parameter_music_button);
                        image.setImageDrawable(host.typedArray.getDrawable(flag));
                        host.typedArray.recycle();
                        break;
                    case 8:
                    case 20:
                    case 21:
                    case 22:
                    case 26:
                    case 27:
                    case 41:
                    case 46:
                    case 47:
                    case 62:
                    case 67:
                        host.typedArray = host.getResources().obtainTypedArray(R.array.parameter_onoffftoggle_icons);
                        image.setImageDrawable(host.typedArray.getDrawable(flag));
                        host.typedArray.recycle();
                        break;
                    case 49:
                        host.typedArray = host.getResources().obtainTypedArray(R.array.parameter_gps_icons);
                        image.setImageDrawable(host.typedArray.getDrawable(flag));
                        host.typedArray.recycle();
                        break;
                    case 61:
                        image.setImageResource(R.drawable.ic_settings_power_white_48dp_quicktile);
                        break;
                    case 32:
                        image.setImageResource(R.drawable.ic_smartphone_white_48dp);
                        break;
                    case 68:
                        image.setImageResource(R.drawable.ic_stay_current_landscape_white_24dp);
                        break;
                    default:
                        // Any group not listed gets the app icon.
                        image.setImageResource(R.drawable.quicktile_icon);
                }
                break;
        }
    }
}
