package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.norvato.quicktile.QuickTile;

/**
 * Saves the seek bar value as the activity's parameter, then closes the dialog and its activity.
 */
public final class SeekBarDialogListener implements DialogInterface.OnClickListener {

    public SeekBarDialogListener(AdaptiveBrightnessDialogFragment fragment, SeekBar seekBar, Boolean isUpdate, int itemId) {
        this.fragment = fragment;
        this.seekBar = seekBar;
        this.isUpdate = isUpdate;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Progress p maps to (p - 10) / 10: for example 0 gives -1.0, 10 gives 0.0 and 20 gives
        // 1.0. The value is stored as its String form.
        float progress = (this.seekBar.getProgress() - 10.0F) / 10.0F;

        // When isUpdate is true, row itemId is updated in place. When it is false, a new row is
        // inserted, with its position taken from countEntries for the scheme.
        if (this.isUpdate) {
            QuickTile.dbAdapter.updateActivity(this.itemId, this.fragment.activityNr, String.valueOf(progress));
        } else {
            QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
            dbAdapter.insertActivity(this.fragment.schemeKey, this.fragment.activityNr, String.valueOf(progress), QuickTile.dbAdapter.countEntries(3, this.fragment.schemeKey, "activity_table"), this.fragment.cycleNumber);
        }
        this.fragment.dialog.dismiss();
        // Dismissing the dialog first, then finishing the host activity, returns straight to the
        // previous screen.
        this.fragment.getActivity().finish();
    }

    public final AdaptiveBrightnessDialogFragment fragment;
    public final SeekBar seekBar;
    public final Boolean isUpdate;
    public final int itemId;
}
