/*
 * When the dialog's button is pressed, saves the picked minutes as a string, either updating the
 * action row activityKey or inserting a new row into parent's scheme, then closes the dialog and
 * its activity.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.norvato.quicktile.QuickTile;

/**
 * Saves the minutes of the alarm-in-minutes dialog, as WaitTimePositiveListener saves the wait.
 */
public final class TimerConfirmListener implements DialogInterface.OnClickListener {

    public final MinutePickerDialogFragment parent;
    public final NumberPicker picker;
    public final Boolean isUpdate;
    public final int activityKey;

    public TimerConfirmListener(MinutePickerDialogFragment parent, NumberPicker picker, Boolean isUpdate, int activityKey) {
        this.parent = parent;
        this.picker = picker;
        this.isUpdate = isUpdate;
        this.activityKey = activityKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String minutes = String.valueOf(picker.getValue());
        // activityKey is used only on the update path.
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, parent.activityNr, minutes);
        } else {
            // The scheme's existing entries are counted before the insert, and that count goes to
            // insertActivity with the cycle number.
            int activityCount = QuickTile.dbAdapter.countEntries(3, parent.schemeKey, "activity_table");
            QuickTile.dbAdapter.insertActivity(parent.schemeKey, parent.activityNr, minutes, activityCount, parent.cycleNumber);
        }
        // Both paths end by dismissing the dialog and finishing its host activity.
        parent.dialog.dismiss();
        parent.getActivity().finish();
    }
}
