/*
 * Shows a themed time picker for an action's time parameter and saves the chosen time as
 * zero-padded hour:minute text. onCreateDialog reads the tile, cycle, action number, starting time
 * and update flag from the fragment arguments into fields. onTimeSet then updates the existing
 * action or inserts a new one through the tile class's shared dbAdapter, and finishes the hosting
 * activity.
 */
package app.quicktile.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

import java.util.Locale;

public class TimePickerFragment extends androidx.fragment.app.DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public TimePickerDialog dialog;
    public int schemeKey;
    public int pageNumber;
    public int activityNr;
    public int minute;
    public int hour;
    public int cycleNumber;

    public boolean isUpdate = false; //true if update activity, false if create new activity

    public int activityKey; // for update only

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is created. Absent int keys read as 0 and an
        // absent is_update as false.
        Bundle myArgs = getArguments();

        schemeKey = myArgs.getInt("scheme_key");
        activityNr = myArgs.getInt("activity_nr");
        cycleNumber = myArgs.getInt("cycle_number");
        hour = myArgs.getInt("HOUR");
        minute = myArgs.getInt("MINUTE");
        pageNumber = myArgs.getInt("page_number");
        activityKey = myArgs.getInt("activity_key");
        isUpdate = myArgs.getBoolean("is_update");


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int spinnerStyle;
        // The preference holds the theme number as text. Values 1, 2 and 3 pick their own style
        // and any other number falls back to the first. Non-numeric text makes Integer.valueOf
        // throw NumberFormatException.
        int theme = Integer.valueOf(prefs.getString("QT_THEME_PREF_STRING", "1"));
        if(theme == 1){
            spinnerStyle = R.style.QuickTile_AlertDialog_Timepicker_Activity;
        }
        else if (theme == 2) {
            spinnerStyle = R.style.QuickTile_AlertDialog_Timepicker_Activity_2;
        } else if (theme == 3) {
            spinnerStyle = R.style.QuickTile_AlertDialog_Timepicker_Activity_3;
        }
        else {
            spinnerStyle = R.style.QuickTile_AlertDialog_Timepicker_Activity;
        }


        // The 12- or 24-hour display follows the device setting.
        dialog = new TimePickerDialog(getActivity(), spinnerStyle, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        return dialog;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Both parts are zero-padded: hour 7 and minute 5 give 07:05.
        String activityPara = String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", minute);
        // The time is saved only while the picker is shown.
        if (timePicker.isShown()) {
            if (isUpdate) {
                QuickTile.dbAdapter.updateActivity(activityKey, activityNr, activityPara);
            } else {
                // A new action's sort position is the tile's current action count over all its
                // cycles; for example, 3 existing actions give sort 3.
                int activityCount = QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table");
                QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, activityPara, activityCount, cycleNumber);
                Log.e("QuickTile", "CREATED! => Activity: " + 23 + " Para: " + activityPara + " (scheme: " + String.valueOf(schemeKey) + " page:" + pageNumber + ")");
            }
        }
        // Runs whether or not anything was saved.
        dialog.dismiss();
        getActivity().finish();
    }
}
