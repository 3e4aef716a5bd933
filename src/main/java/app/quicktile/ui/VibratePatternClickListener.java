/*
 * Packs the vibrate dialog's four radio groups into a four-digit pattern string when OK is
 * pressed. It stores that string on an existing activity row or on a new one, then closes the
 * owner's dialog and finishes the hosting activity. The radio buttons are handed in by the
 * fragment at construction and read only at click time, so each reflects the state at the moment
 * of the click.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.norvato.quicktile.QuickTile;

public final class VibratePatternClickListener implements DialogInterface.OnClickListener {
    public final VibratePatternDialogFragment owner;
    /**
     * Each set has a top, middle and low button, and sets 0 to 3 map to positions 0 to 3 of the
     * pattern string.
     */
    public final RadioButton radioSet0Top;
    public final RadioButton radioSet0Mid;
    public final RadioButton radioSet0Low;
    public final RadioButton radioSet1Top;
    public final RadioButton radioSet1Mid;
    public final RadioButton radioSet1Low;
    public final RadioButton radioSet2Top;
    public final RadioButton radioSet2Mid;
    public final RadioButton radioSet2Low;
    public final RadioButton radioSet3Top;
    public final RadioButton radioSet3Mid;
    public final RadioButton radioSet3Low;
    public final Boolean isUpdate;
    public final int activityKey;
    public final int cycleNumberValue;

    public VibratePatternClickListener(VibratePatternDialogFragment owner, RadioButton radioSet0Top, RadioButton radioSet0Mid, RadioButton radioSet0Low, RadioButton radioSet1Top, RadioButton radioSet1Mid, RadioButton radioSet1Low, RadioButton radioSet2Top, RadioButton radioSet2Mid, RadioButton radioSet2Low, RadioButton radioSet3Top, RadioButton radioSet3Mid, RadioButton radioSet3Low, Boolean isUpdate, int activityKey, int cycleNumberValue) {
        this.owner = owner;
        this.radioSet0Top = radioSet0Top;
        this.radioSet0Mid = radioSet0Mid;
        this.radioSet0Low = radioSet0Low;
        this.radioSet1Top = radioSet1Top;
        this.radioSet1Mid = radioSet1Mid;
        this.radioSet1Low = radioSet1Low;
        this.radioSet2Top = radioSet2Top;
        this.radioSet2Mid = radioSet2Mid;
        this.radioSet2Low = radioSet2Low;
        this.radioSet3Top = radioSet3Top;
        this.radioSet3Mid = radioSet3Mid;
        this.radioSet3Low = radioSet3Low;
        this.isUpdate = isUpdate;
        this.activityKey = activityKey;
        this.cycleNumberValue = cycleNumberValue;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String patternSelected;

        String patternSelected0;
        String patternSelected1;
        String patternSelected2;
        String patternSelected3;
        // Each group yields one digit: top gives "2", middle gives "1", and anything else gives
        // "0", including the low button and no selection at all.
        if(radioSet0Top.isChecked()) patternSelected0 = "2";
        else if(radioSet0Mid.isChecked()) patternSelected0 = "1";
        else patternSelected0 = "0";

        if(radioSet1Top.isChecked()) patternSelected1 = "2";
        else if(radioSet1Mid.isChecked()) patternSelected1 = "1";
        else patternSelected1 = "0";

        if(radioSet2Top.isChecked()) patternSelected2 = "2";
        else if(radioSet2Mid.isChecked()) patternSelected2 = "1";
        else patternSelected2 = "0";

        if(radioSet3Top.isChecked()) patternSelected3 = "2";
        else if(radioSet3Mid.isChecked()) patternSelected3 = "1";
        else patternSelected3 = "0";

        // Digits join in set order. For example, set 0 top, set 1 middle, set 2 low and set 3 top
        // give "2102", which is always exactly four characters.
        patternSelected = patternSelected0+patternSelected1+patternSelected2+patternSelected3;
        // isUpdate is a boxed Boolean, so a null value would throw when it is unboxed. When true,
        // the existing row keyed by activityKey gets the new pattern under the owner's activity
        // slot.
        if (isUpdate) {
            QuickTile.dbAdapter.updateActivity(activityKey, owner.activityNr, patternSelected);
        } else {
                QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
                // A new row takes the owner's scheme key and slot, the current countEntries result
                // for that scheme in activity_table, and the cycle number passed in at
                // construction.
                dbAdapter.insertActivity(owner.schemeKey, owner.activityNr, patternSelected, dbAdapter.countEntries(3,owner.schemeKey,"activity_table"), cycleNumberValue);
        }
        // This relies on the fragment having stored its dialog before any click and still being
        // attached, so that getActivity() returns an activity to finish.
        owner.dialog.dismiss();
        owner.getActivity().finish();
    }
}
