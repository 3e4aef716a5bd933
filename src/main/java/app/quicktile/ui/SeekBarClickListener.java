/*
 * Saves the volume dialog's seek bar progress as the activity's value when OK is pressed. It
 * updates the row named by activityKey, or inserts a new row for the owner's scheme and slot. Then
 * it closes the owner's dialog and finishes the hosting activity.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.norvato.quicktile.QuickTile;

public final class SeekBarClickListener implements DialogInterface.OnClickListener {
    public final VolumeDialogFragment owner;
    public final Boolean isUpdate;
    public final int activityKey;
    public final SeekBar seekBar;
    public final int cycleNumber;

    public SeekBarClickListener(VolumeDialogFragment owner, Boolean isUpdate, int activityKey, SeekBar seekBar, int cycleNumber) {
        this.owner = owner;
        this.isUpdate = isUpdate;
        this.activityKey = activityKey;
        this.seekBar = seekBar;
        this.cycleNumber = cycleNumber;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, owner.activity_nr, String.valueOf(seekBar.getProgress()));
        } else {
            final QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
            // The progress is stored as a decimal string, so progress 7 becomes "7". The insert
            // also takes the current countEntries result for this scheme and the cycle number
            // captured at construction.
            dbAdapter.insertActivity(owner.scheme_key, owner.activity_nr, String.valueOf(seekBar.getProgress()),QuickTile.dbAdapter.countEntries(3,owner.scheme_key,"activity_table"), cycleNumber);
        }
        // Dismissal goes through the owner's dialog field, which must be set before any click.
        // finish() needs the fragment to still be attached.
        owner.dialog.dismiss();
        owner.getActivity().finish();
    }
}
