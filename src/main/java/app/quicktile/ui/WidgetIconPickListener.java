/*
 * Item-click listener for the widget config's icon grid: stores the icon resource at the clicked
 * position in config.iconResId, shows it on the config's icon button untinted and dismisses the
 * icon dialog.
 */
package app.quicktile.ui;

import android.view.View;
import android.widget.AdapterView;

import com.norvato.quicktile.QuickTile_WidgetConfig;

// Listener for icon selection item clicks
public final class WidgetIconPickListener implements AdapterView.OnItemClickListener {

    public final QuickTile_WidgetConfig config;

    public WidgetIconPickListener(QuickTile_WidgetConfig config) {
        this.config = config;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position must follow the order of QuickTileSetupActivity.iconResIds used to fill the
        // grid.
        config.iconResId = QuickTileSetupActivity.iconResIds[position];
        config.iconButton.setImageResource(config.iconResId);
        config.iconDialog.dismiss();
    }
}
