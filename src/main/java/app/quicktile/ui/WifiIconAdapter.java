/*
 * Lists Wi-Fi entries in the simple row layout, with text bound as usual by SimpleAdapter.
 */
package app.quicktile.ui;

import android.widget.ImageView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.R;

import java.util.ArrayList;

public final class WifiIconAdapter extends SimpleAdapter {
    public WifiIconAdapter(
            FragmentActivity context,
            ArrayList infoList,
            String[] from,
            int[] to) {
        super(context, infoList, R.layout.simple_list_row, from, to);
    }

    @Override
    public void setViewImage(ImageView image, String value) {
        // Every bound image gets the same Wi-Fi drawable, whatever value the row holds.
        image.setImageResource(R.drawable.ic_network_wifi_white_48dp);
    }
}
