/*
 * Binds the settings group list: each row's left image is one of nine fixed icons chosen by a
 * number from 0 to 8. Text is forced to black when the view a row binds to is the standard text1
 * view.
 */
package app.quicktile.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileGroupListFragment;

import java.util.ArrayList;

public final class SettingsIconAdapter extends android.widget.SimpleAdapter {
    public final TileGroupListFragment host;

    public SettingsIconAdapter(
            TileGroupListFragment host,
            FragmentActivity activity,
            ArrayList rows,
            String[] from,
            int[] to) {
        super(activity, rows, R.layout.simple_list_row, from, to);
        this.host = host;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // The color is applied after SimpleAdapter has bound the row, and only when the returned
        // view itself has the text1 id.
        View v = super.getView(position, contentView, parent);

        if (v.getId() == android.R.id.text1) {
            TextView tv = (TextView) v;
            tv.setTextColor(host.getResources().getColor(android.R.color.black));
        }
        return v;
    }

    @Override
    public void setViewImage(ImageView image, String iconString) {
        // Visibility is set for every image first, including ones passed on to the default binding
        // below.
        image.setVisibility(View.VISIBLE);
        switch (image.getId()) {
            case R.id.row_image_left:
                // The value must be a plain integer or parseInt throws; numbers outside 0 to 8 set
                // no drawable, so a reused row keeps the icon it already showed.
                switch (Integer.parseInt(iconString)){
                    case 0:
                        image.setImageResource(R.drawable.ic_settings_input_antenna_white_48dp);
                        break;
                    case 1:
                        image.setImageResource(R.drawable.ic_settings_white_48dp);
                        break;
                    case 2:
                        image.setImageResource(R.drawable.ic_forward_white_48dp);
                        break;
                    case 3:
                        image.setImageResource(R.drawable.ic_local_library_white_48dp);
                        break;
                    case 4:
                        image.setImageResource(R.drawable.ic_phone_white_48dp);
                        break;
                    case 5:
                        image.setImageResource(R.drawable.ic_event_white_48dp);
                        break;
                    case 6:
                        image.setImageResource(R.drawable.ic_more_vert_white_48dp);
                        break;
                    case 7:
                        image.setImageResource(R.drawable.ic_extension_white_48dp);
                        break;
                    case 8:
                        image.setImageResource(R.drawable.ic_whatshot_white_48dp);
                        break;
                }
                break;
            default:
                super.setViewImage(image, iconString);
                break;
        }
    }
}
