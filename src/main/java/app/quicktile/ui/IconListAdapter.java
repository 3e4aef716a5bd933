/*
 * Binds each list row's icon and background colour for the tile settings list. SimpleAdapter
 * passes each item's image value as a string, and that string selects a drawable from the
 * fragment's linkIcons array.
 */
package app.quicktile.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileSettingsFragment;

import java.util.ArrayList;
import java.util.Map;

public final class IconListAdapter extends SimpleAdapter {
    public final TileSettingsFragment settings;
    public final SharedPreferences prefs;

    public IconListAdapter(TileSettingsFragment settings, FragmentActivity context, ArrayList<? extends Map<String, ?>> items, String[] from, int[] to, SharedPreferences prefs) {
        super(context, items, R.layout.simple_list_row, from, to);
        this.settings = settings;
        this.prefs = prefs;
    }

    @Override
    public void setViewImage(ImageView target, String value) {

        // The value must be a decimal index; anything else throws NumberFormatException while the
        // row is being bound.
        int drawableIndex = Integer.valueOf(value);

        Drawable d = settings.linkIcons.getDrawable(drawableIndex);

        // Index 0 is tinted red and every other icon white, for example index 3 gives a white
        // icon.
        d.setTint(drawableIndex == 0 ? Color.RED : Color.WHITE);

        View parent = (View) target.getParent();
        int color;
        // Entry 6 gets the grey colour unless the ROOT_CHECK preference is true, and that
        // preference defaults to false when unset. Every other entry, and entry 6 once ROOT_CHECK
        // is true, uses theme colour 2.
        if (drawableIndex == 6 && !prefs.getBoolean("ROOT_CHECK", false)) {
            color = settings.getResources().getColor(R.color.grey_logo);
        } else {
            QuickTileSetupActivity setup = new QuickTileSetupActivity(settings.getActivity());
            color = settings.getResources().getColor(setup.getThemeColor(2), null);
        }
        parent.setBackgroundColor(color);
        target.setImageDrawable(d);
    }
}
