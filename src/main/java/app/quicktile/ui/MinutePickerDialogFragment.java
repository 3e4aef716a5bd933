/*
 * Builds a themed dialog with one number picker for a count of minutes and hands OK and Cancel to
 * separate listener objects. The argument bundle supplies the scheme, activity slot, cycle, row
 * key and update flag. The built dialog is kept in a public field so that code holding this
 * fragment can reach and dismiss it.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class MinutePickerDialogFragment extends DialogFragment {

    public AlertDialog dialog;
    public int schemeKey;
    public int activityNr;
    public int cycleNumber;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle v = getArguments();

        // getArguments() must not be null, or the first getInt throws. A missing int key reads as
        // 0 and a missing "is_update" as false, which means a new entry is created.
        schemeKey = v.getInt("scheme_key");
        activityNr = v.getInt("activity_nr");
        cycleNumber = v.getInt("cycle_number");
        int activityKey = v.getInt("activity_key");
        Boolean isUpdate = v.getBoolean("is_update");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View time_dialog_view = inflater.inflate(R.layout.simple_numberpicker_dialog, null);

        QuickTileSetupActivity adapter = new QuickTileSetupActivity(getActivity());
        time_dialog_view.setBackgroundColor(getResources().getColor(
                adapter.getThemeColor(2), null));

        final NumberPicker mNumberPicker = (NumberPicker) time_dialog_view
                .findViewById(R.id.numberPicker);

        TextView mTextView = (TextView) time_dialog_view
                .findViewById(R.id.numerpicker_txt);
        mTextView.setText(R.string.alarm_in_x_minutes);

        mNumberPicker.setMinValue(0);
        // The range runs from 0 to 24 * 60 = 1440 minutes and starts at 0.
        mNumberPicker.setMaxValue(24 * 60);
        TwoDigitFormatter minuteFormatter = new TwoDigitFormatter();
        mNumberPicker.setValue(0);
        mNumberPicker.setFormatter(minuteFormatter);

        AlertDialog.Builder builder;

        // The theme preference is kept as a string. "2" and "3" pick their own dialog styles, and
        // "1" or any other number falls back to the normal style. A value that is not a number
        // throws here.
        int theme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"));
        switch (theme) {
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
                break;
        }


        builder.setView(time_dialog_view);
        // activityNr indexes QuickTile.activityOrderNames directly, so it must lie within that
        // array.
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);
        builder.setCancelable(true);

        // Set the dialog buttons

        builder.setPositiveButton(android.R.string.ok, new TimerConfirmListener(this, mNumberPicker, isUpdate, activityKey));

        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        // The field is assigned before the dialog is returned, so listeners that read it see this
        // dialog when a button is pressed.
        dialog = builder.create();


        return dialog;

    }

}
