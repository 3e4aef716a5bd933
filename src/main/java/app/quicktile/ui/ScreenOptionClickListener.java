/*
 * Turns the brightness dialog's controls into one operation string when OK is pressed. The string
 * then updates an existing activity row or is inserted as a new one. Afterwards it closes the
 * owner's dialog and finishes the hosting activity.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.norvato.quicktile.QuickTile;

public final class ScreenOptionClickListener implements DialogInterface.OnClickListener {
    public final BrightnessDialogFragment owner;
    public final CheckBox checkBox;
    public final RadioButton radioLow;
    public final RadioButton radioMid;
    public final RadioButton radioHigh;
    public final SeekBar seekBar;
    public final Boolean isUpdate;
    public final int activityKey;
    public ScreenOptionClickListener(BrightnessDialogFragment owner, CheckBox checkBox, RadioButton radioLow, RadioButton radioMid, RadioButton radioHigh, SeekBar seekBar, Boolean isUpdate, int activityKey) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.radioLow = radioLow;
        this.radioMid = radioMid;
        this.radioHigh = radioHigh;
        this.seekBar = seekBar;
        this.isUpdate = isUpdate;
        this.activityKey = activityKey;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        String operation;
        // The checkbox takes priority: when it is checked, the raw seek bar progress is stored,
        // for example "75". Otherwise the first checked radio picks a fixed string. With no radio
        // checked, the string is "-100".
        if(checkBox.isChecked())
            operation = String.valueOf(seekBar.getProgress());
        else if(radioLow.isChecked())operation = "-20";
        else  if(radioMid.isChecked()) operation = "-10";
        else  if(radioHigh.isChecked()) operation = "-30";
        else operation = "-100";

        // isUpdate is a boxed Boolean, so a null value would throw when it is unboxed here.
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, owner.activity_nr, operation);
        } else {
            QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
            // A new row takes the owner's scheme key, activity slot and cycle number, along with
            // the current countEntries result for that scheme in activity_table.
            dbAdapter.insertActivity(owner.scheme_key, owner.activity_nr, operation, dbAdapter.countEntries(3,owner.scheme_key,"activity_table"),owner.cycle_nr);
        }
        // owner.dialog must already be set by the fragment, and the fragment must still be
        // attached, or getActivity() returns null.
        owner.dialog.dismiss();
        owner.getActivity().finish();
    }
}
