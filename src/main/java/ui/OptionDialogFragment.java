/*
 * Builds the timer dialog from fragment arguments that name the scheme, the action row, an
 * existing entry and the cycle. The user picks hours from 0 to 99, minutes and seconds from 0 to
 * 59, a screen flag and an optional label. OK encodes them into one string and, through
 * QuickTile.dbAdapter, either updates the existing activity row or inserts a new one, then
 * finishes the host activity. Cancel saves nothing. The dialog field keeps the last dialog built.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.TwoDigitFormatter;

import java.util.Locale;

/**
 * The timer dialog (action 51): hours, minutes and seconds, whether the clock shows its timer
 * screen, and an optional label. It saves the UI flag, HH, MM, SS and the label in one string, as
 * SetTimerRunnable reads it.
 */
public class OptionDialogFragment extends DialogFragment {
    public AlertDialog dialog;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle v = getArguments();
        final int schemeKey = v.getInt("scheme_key");
        final int activityNr = v.getInt("activity_nr");
        final int activityKey = v.getInt("activity_key");
        final int cycleNumber = v.getInt("cycle_number");
        final boolean isUpdate = v.getBoolean("is_update");

        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_timer_dialog, null);
        // The background color comes from slot 2 of the setup activity's theme colors.
        view.setBackgroundColor(getResources().getColor(new QuickTileSetupActivity(getActivity()).getThemeColor(2), null));
        final NumberPicker hours = view.findViewById(R.id.numberPicker_hours);
        final NumberPicker minutes = view.findViewById(R.id.numberPicker_minutes);
        final NumberPicker seconds = view.findViewById(R.id.numberPicker_seconds);
        final CheckBox showTimer = view.findViewById(R.id.checkBox_show_timer);
        final EditText message = view.findViewById(R.id.editText_timer_message);
        hours.setMaxValue(99);
        minutes.setMaxValue(59);
        seconds.setMaxValue(59);
        for (NumberPicker picker : new NumberPicker[] {hours, minutes, seconds}) {
            picker.setFormatter(new TwoDigitFormatter());
        }

        int[] styles = {R.style.QuickTile_NormalDialog_Activity, R.style.QuickTile_NormalDialog_Activity_2,
                R.style.QuickTile_NormalDialog_Activity_3};
        // The theme preference is stored as a string and parsed here, with "1" as the default when
        // it is absent.
        int theme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"));
        // Themes 1 to 3 pick the matching style, and any other number falls back to the first one,
        // so both 0 and 7 give QuickTile_NormalDialog_Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styles[theme >= 1 && theme <= 3 ? theme - 1 : 0]);
        builder.setView(view);
        // activityNr must be a valid index into activityOrderNames.
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (d, which) -> {
            // Example: checked, 1 h 30 min 5 s and label " Tea " give "1013005Tea", which is one
            // flag digit, six zero-padded digits, then the trimmed label. Locale.US keeps the
            // digits ASCII.
            String value = (showTimer.isChecked() ? "1" : "0") + String.format(Locale.US, "%02d%02d%02d",
                    hours.getValue(), minutes.getValue(), seconds.getValue()) + message.getText().toString().trim();
            if (isUpdate) {
                QuickTile.dbAdapter.updateActivity(activityKey, activityNr, value);
            } else {
                // A new row is passed the count that countEntries returns for this scheme, taken
                // before the insert, along with the cycle number.
                QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, value,
                        QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table"), cycleNumber);
            }
            // Finishes the host activity once the row is written, so the editor closes together
            // with the dialog.
            getActivity().finish();
        });
        dialog = builder.create();
        return dialog;
    }
}
