/*
 * OK-button listener for the wait time dialog: converts the picked seconds to a five-digit
 * millisecond string, then updates the existing activity row or inserts a new one for the
 * fragment's scheme. It then dismisses the dialog and finishes the hosting activity.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.norvato.quicktile.QuickTile;

/**
 * Listener for saving the wait time activity data.
 */
public final class WaitTimePositiveListener implements DialogInterface.OnClickListener {

    public final WaitTimeDialogFragment parent;
    public final NumberPicker picker;
    public final Boolean isUpdate;
    public final int activityKey;
    public final int cycleNumber;

    public WaitTimePositiveListener(WaitTimeDialogFragment parent, NumberPicker picker,
                                 Boolean isUpdate, int activityKey, int cycleNumber) {
        this.parent = parent;
        this.picker = picker;
        this.isUpdate = isUpdate;
        this.activityKey = activityKey;
        this.cycleNumber = cycleNumber;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Selected seconds as zero-padded milliseconds
        String waitMillis = String.format(java.util.Locale.US, "%05d", picker.getValue() * 1000);

        // A null isUpdate would throw on unboxing here.
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, parent.activityNr, waitMillis);
        } else {
            // The current entry count for the scheme is passed to insertActivity along with the
            // cycle number.
            int activityCount = QuickTile.dbAdapter.countEntries(3, parent.schemeKey, "activity_table");
            QuickTile.dbAdapter.insertActivity(parent.schemeKey, parent.activityNr, waitMillis, activityCount, cycleNumber);
        }
        parent.dialog.dismiss();
        parent.getActivity().finish();
    }
}
