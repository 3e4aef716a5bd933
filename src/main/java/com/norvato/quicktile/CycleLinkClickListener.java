/*
 * Handles a pick from the link list shown by `TileSettingsFragment`: the picked position is saved
 * as the link of one cycle of one tile, then the host is asked to redraw that cycle. Position 6 is
 * refused with a centred toast unless the `ROOT_CHECK` preference is true.
 */
package com.norvato.quicktile;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final public class CycleLinkClickListener implements AdapterView.OnItemClickListener {
    @Override
    final public void onItemClick(AdapterView<?> parent, View view, int linked, long id) {
        // When root is not recorded, nothing is written to the database and the cycle is not
        // refreshed.
        if (linked == 6 && !this.owner.prefs.getBoolean("ROOT_CHECK", false)) {
            Toast toast = Toast.makeText(this.owner.getContext(), this.owner.getString(R.string.no_root_detected), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            this.owner.database.updateLinkCycle(this.tileKey, cycleNumber, linked);
            this.owner.listener.refreshCycle(cycleNumber);
        }
    }

    public final TileSettingsFragment owner;
    public final int tileKey;
    public final int cycleNumber;

    public CycleLinkClickListener(TileSettingsFragment fragment, int key, int cycleNumber) {
        this.owner = fragment;
        this.tileKey = key;
        this.cycleNumber = cycleNumber;
    }
}
