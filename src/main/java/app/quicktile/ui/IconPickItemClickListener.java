/*
 * Item-click listener for the tile icon grid: maps the clicked position to a drawable, tints it
 * white or gray according to the owner's whiteIcons flag and shows it on the owner's tile icon
 * button. It then stores the icon's resource name and tint for this scheme and cycle in the
 * database and closes the icon dialog.
 */
package app.quicktile.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.norvato.quicktile.TileSettingsFragment;

/**
 * Listener for Icon selection item click
 */
public final class IconPickItemClickListener implements AdapterView.OnItemClickListener {

    public final TileSettingsFragment owner;
    public final int schemeKey;
    public final int cycleNumber;

    public IconPickItemClickListener(TileSettingsFragment owner, int schemeKey, int cycleNumber) {
        this.owner = owner;
        this.schemeKey = schemeKey;
        this.cycleNumber = cycleNumber;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position indexes iconResIds directly, so the grid must list icons in the same order.
        owner.pickedIconId = QuickTileSetupActivity.iconResIds[position];
        // mutate() gives this drawable its own state, so the tint does not carry over to other
        // uses of the same resource.
        Drawable drawable = owner.getResources().getDrawable(owner.pickedIconId).mutate();
        String tintHex;
        if (owner.whiteIcons) {
            drawable.setTint(Color.WHITE);
            tintHex = "ffffffff";
        } else {
            drawable.setTint(Color.GRAY);
            tintHex = "ff888888";
        }
        owner.tileIconButton.setImageDrawable(drawable);
        String iconIdentifier = owner.getResources().getResourceName(owner.pickedIconId);
        // Stores the full resource name rather than the numeric ID, with 255 and the ARGB hex that
        // matches the tint just applied.
        owner.database.updateCycle(schemeKey, cycleNumber, null,
                iconIdentifier, String.valueOf(255), tintHex);
        owner.iconDialog.dismiss();
    }
}
