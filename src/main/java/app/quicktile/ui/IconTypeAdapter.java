/*
 * SimpleAdapter for the simple_list_row layout that treats the image column's string as a tile
 * style number rather than an image source, setting the matching quicktile icon for styles 1 to
 * 10. It also colors the row, taken to be the image's parent view: styles 1 to 3 always get the
 * theme color, while styles 4 to 10 and any other number get a grey background unless the
 * "UI_helper" preference is 1, in which case they use the theme color too. Text bound to row_text1
 * is enlarged.
 */
package app.quicktile.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileCountDialogFragment;

import java.util.ArrayList;

// Simple adapter showing tile icons on themed or grey row backgrounds.
public final class IconTypeAdapter extends SimpleAdapter {
    /**
     * Provides the activity and resources used for every bound row.
     */
    public final TileCountDialogFragment fragment;
    /**
     * Source of the "UI_helper" flag that chooses between the grey and the themed background.
     */
    public final SharedPreferences sprefs;

    public IconTypeAdapter(final TileCountDialogFragment fragment,
                               final androidx.fragment.app.FragmentActivity context,
                               final ArrayList data, final String[] from, final int[] to,
                               final SharedPreferences prefs) {
        // The row layout is fixed; from and to map data keys to view IDs as in any SimpleAdapter.
        super(context, data, R.layout.simple_list_row, from, to);
        this.fragment = fragment;
        this.sprefs = prefs;
    }

    @Override
    public void setViewImage(ImageView imageView, String data) {
        // Assumes the ImageView's direct parent is the row, whose background is what gets colored.
        View lview = (View) imageView.getParent();
        // A setup helper is built for each bound image only to look up the theme color resource.
        QuickTileSetupActivity setup = new QuickTileSetupActivity(fragment.getActivity());
        // The bound value must be a numeric string; Integer.valueOf throws NumberFormatException
        // otherwise.
        int tileStyle = Integer.valueOf(data);
        switch (tileStyle) {
            // Styles 1 to 3 always use the theme background, whatever the preference says.
            case 1: {
                imageView.setImageResource(R.drawable.quicktile_icon);
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.quicktile_icon2);
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }

            case 3: {
                imageView.setImageResource(R.drawable.quicktile_icon3);
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 4: {
                imageView.setImageResource(R.drawable.quicktile_icon4);
                // The preference is read on every bind; its default 0 selects the grey logo
                // background.
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                    lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 5: {
                imageView.setImageResource(R.drawable.quicktile_icon5);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 6: {
                imageView.setImageResource(R.drawable.quicktile_icon6);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 7: {
                imageView.setImageResource(R.drawable.quicktile_icon7);
                if (sprefs.getInt("UI_helper", 0) != 1){
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo)); }
                else {
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));}
                break;
            } case 8: {
                imageView.setImageResource(R.drawable.quicktile_icon8);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 9: {
                imageView.setImageResource(R.drawable.quicktile_icon9);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }
            case 10: {
                imageView.setImageResource(R.drawable.quicktile_icon10);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
                break;
            }

            // Unknown style numbers, for example 0 or 11, fall back to the first icon but with the
            // conditional grey background of styles 4 to 10, not the always-themed background that
            // style 1 gets.
            default: {
                imageView.setImageResource(R.drawable.quicktile_icon);
                if (sprefs.getInt("UI_helper", 0) != 1)
                    lview.setBackgroundColor(fragment.getResources().getColor(R.color.grey_logo));
                else
                    lview.setBackgroundColor(fragment.getResources().getColor(setup.getThemeColor(2), null));
            }
        }
    }

    @Override
    public void setViewText(TextView textView, String data) {
        super.setViewText(textView, data);
        // Only the view with ID row_text1 gets size 20, in scaled pixels; other bound text views
        // keep the layout's size.
        if (textView.getId() == R.id.row_text1) {
            textView.setTextSize(20);
        }
    }
}
