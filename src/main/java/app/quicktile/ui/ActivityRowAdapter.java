/*
 * Binds activity rows that each have a left icon, an optional plugin marker image and an optional
 * ROOT label. The image and text bindings both decode the same "<groupNr>#<iconNr>" string and
 * pass it through QuickTile_createActivity.mapActivityNumber. That one mapped number decides the
 * icon, the marker and the label together. The host fragment supplies resources and the ROOT row
 * styling; everything else is standard SimpleAdapter binding.
 */
package app.quicktile.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.QuickTile_createActivity;
import com.norvato.quicktile.R;
import com.norvato.quicktile.TileActionListFragment;

import java.util.ArrayList;

public final class ActivityRowAdapter extends android.widget.SimpleAdapter {
    /**
     * Fragment that supplies resources for icons and colors, and that is passed to applyBackground
     * when a row gets the ROOT styling.
     */
    public final TileActionListFragment host;

    public ActivityRowAdapter(
            TileActionListFragment host,
            FragmentActivity activity,
            ArrayList rows,
            String[] from,
            int[] to) {
        // Every row is inflated from the two-image row layout, and each value picked out by from
        // and to reaches setViewImage or setViewText as a string.
        super(activity, rows, R.layout.simple_list_row_2images, from, to);
        this.host = host;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public void setViewImage(ImageView image, String iconString) {
        // iconString has the form <groupNr>#<iconNr>
        String[] split = iconString.split("#", -1);
        // Example: "3#2" gives groupNr 3 and iconNr 2. The -1 limit keeps trailing empty parts, so
        // "3#" leaves an empty second part and parseInt throws, while a string without "#" throws
        // ArrayIndexOutOfBoundsException.
        int groupNr = Integer.parseInt(split[0]);
        int iconNr  = Integer.parseInt(split[1]);

        int result = QuickTile_createActivity.mapActivityNumber(groupNr, iconNr);
        switch (image.getId()) {
            case R.id.row_image_left:
                image.setVisibility(View.VISIBLE);
                TypedArray activity_order_icons = host.getResources().obtainTypedArray(R.array.activity_order_icons);
                // The mapped number is used directly as an index into activity_order_icons, so it
                // must fall inside that array; recycle releases the TypedArray once the drawable
                // has been taken.
                image.setImageDrawable(activity_order_icons.getDrawable(result));
                activity_order_icons.recycle();
                break;
            case R.id.row_image_plugin:
                // The marker shows for exactly the fifteen mapped numbers that get the ROOT label
                // in setViewText, so marker and label appear together; INVISIBLE rather than GONE
                // keeps the image's space in the row.
                switch (result) {
                    case 8:
                    case 22:
                    case 32:
                    case 41:
                    case 45:
                    case 46:
                    case 47:
                    case 49:
                    case 59:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 66:
                    case 67:
                        image.setVisibility(View.VISIBLE);
                        break;
                    default:
                        image.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                super.setViewImage(image, iconString);
                break;
        }
    }

    @Override
    public void setViewText(TextView text, String title) {
        switch (text.getId()) {
            case R.id.root_txt:
                String[] split = title.split("#", -1);
                int groupNr = Integer.parseInt(split[0]);
                int iconNr  = Integer.parseInt(split[1]);

                int result = QuickTile_createActivity.mapActivityNumber(groupNr, iconNr);
                // The label's parent is the row view whose background marks a ROOT entry.
                View current = (View) text.getParent();
                switch (result) {
                    case 41:
                    case 45:
                    case 46:
                    case 47:
                    case 49:
                    case 59:
                        text.setVisibility(View.VISIBLE);
                        text.setText("ROOT");
                        text.setTextColor(host.getResources().getColor(R.color.red_500));
                        TileActionListFragment.applyBackground(host, current);
                        break;
                    case 8:
                    case 22:
                    case 32:
                        text.setVisibility(View.VISIBLE);
                        text.setText("ROOT");
                        text.setTextColor(host.getResources().getColor(R.color.red_500));
                        TileActionListFragment.applyBackground(host, current);
                        break;
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 66:
                    case 67:
                        text.setVisibility(View.VISIBLE);
                        text.setText("ROOT");
                        text.setTextColor(host.getResources().getColor(R.color.red_500));
                        TileActionListFragment.applyBackground(host, current);
                        break;
                    default:
                        // Rows are reused, so this branch must both hide the label and reset the
                        // parent background; otherwise a recycled row would keep the label and
                        // styling from an earlier ROOT entry.
                        text.setVisibility(View.INVISIBLE);
                        int transparent = host.getResources().getColor(android.R.color.transparent);
                        current.setBackgroundColor(transparent);
                }
                break;
            case R.id.row_text1:
                super.setViewText(text, title);
                break;
        }
    }
}
