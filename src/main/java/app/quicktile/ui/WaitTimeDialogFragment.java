/*
 * Dialog fragment that asks for a wait time in seconds with a number picker and saves it as an
 * activity entry. The caller supplies scheme key, activity number, activity key, cycle number and
 * an update flag in the arguments bundle. Scheme key, activity number and the built dialog are
 * kept in fields because WaitTimePositiveListener reads them back from this fragment when saving
 * and dismissing.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

// Fragment for the wait time dialog
public class WaitTimeDialogFragment extends DialogFragment {
    public int activityNr;
    public int schemeKey;
    public AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is created; a missing bundle throws here.
        Bundle v = getArguments();
        schemeKey = v.getInt("scheme_key");
        activityNr = v.getInt("activity_nr");
        int activityKey = v.getInt("activity_key");
        int cycleNumber = v.getInt("cycle_number");
        Boolean isUpdate = v.getBoolean("is_update");

        AlertDialog.Builder builder;
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.simple_numberpicker_dialog, null);
        QuickTileSetupActivity qSetupActivityRef = new QuickTileSetupActivity(getActivity());
        dialogView.setBackgroundColor(getResources().getColor(qSetupActivityRef.getThemeColor(2), null));
        // A non-numeric theme preference makes parseInt throw; numbers other than 2 or 3 fall back
        // to the first style.
        int activityTheme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"));
        switch (activityTheme) {
            case 1:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity);
                break;
            case 2:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity_2);
                break;
            case 3:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity_3);
                break;
            default:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity);
        }
        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);
        final TextView text = (TextView) dialogView.findViewById(R.id.numerpicker_txt);
        text.setText(R.string.wait_x_seconds);
        // Range 0 to 99 seconds; the OK listener multiplies by 1000, so stored values run from 0
        // to 99000 ms.
        picker.setMinValue(0);
        picker.setMaxValue(99);
        final TwoDigitFormatter dataTransformer = new TwoDigitFormatter();
        final String defaultValue = "01";
        // The picker starts at 1 second, parsed from "01".
        picker.setValue(Integer.parseInt(defaultValue));
        // Only the displayed text goes through the formatter; getValue still returns the plain
        // integer.
        picker.setFormatter(dataTransformer);

        builder.setView(dialogView);
        // activityNr indexes QuickTile.activityOrderNames, so it must be within that array.
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new WaitTimePositiveListener(this, picker, isUpdate, activityKey, cycleNumber));
        builder.setNegativeButton(android.R.string.cancel, new DismissWaitTimeDialogListener(this));
        // Kept in a field so WaitTimePositiveListener can dismiss it.
        dialog = builder.create();
        return dialog;
    }
}
