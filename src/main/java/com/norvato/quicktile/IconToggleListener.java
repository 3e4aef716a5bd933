/*
 * Handles clicks on the white-or-gray toggle in the icon picker dialog. It copies the toggle state
 * into the fragment's shared `whiteIcons` flag, recolours the toggle text, and redraws the grid so
 * every cell is tinted again.
 */
package com.norvato.quicktile;

import android.view.View;
import android.widget.ToggleButton;

final public class IconToggleListener implements View.OnClickListener {
    @Override
    final public void onClick(View v) {
        this.owner.whiteIcons = this.toggle.isChecked();
        if (this.toggle.isChecked()) {
            this.toggle.setTextColor(this.owner.getResources().getColor(R.color.background_color_light));
        } else {
            this.toggle.setTextColor(this.owner.getResources().getColor(android.R.color.darker_gray));
        }
        // `IconGridAdapter.getView` reads `whiteIcons` on each bind, so this redraw applies the
        // new tint.
        this.iconAdapter.notifyDataSetChanged();
    }

    public final TileSettingsFragment owner;
    public final ToggleButton toggle;
    public final TileSettingsFragment.IconGridAdapter iconAdapter;

    public IconToggleListener(TileSettingsFragment fragment, ToggleButton button, TileSettingsFragment.IconGridAdapter adapter) {
        this.owner = fragment;
        this.toggle = button;
        this.iconAdapter = adapter;
    }
}
