/*
 * Builds the adaptive brightness dialog from the fragment arguments. It reads the scheme, activity
 * index, cycle and update flag, inflates the layout and picks a dialog style from the stored theme
 * preference. It then sets up a seek bar. The OK button passes the seek bar, update flag and
 * activity key to SeekBarDialogListener. The cancel button goes through
 * AdaptiveBrightnessCancelListener, which dismisses the AlertDialog kept in the dialog field here.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class AdaptiveBrightnessDialogFragment extends androidx.fragment.app.DialogFragment {

    public AlertDialog dialog;
    public int activityNr;
    public int cycleNumber;
    public int schemeKey;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is created; a missing key reads as 0 or
        // false, so a missing activity_nr selects the first title.
        Bundle v = getArguments();
        // Use the Builder class for convenient dialog construction

        schemeKey = v.getInt("scheme_key");
        activityNr = v.getInt("activity_nr");
        cycleNumber = v.getInt("cycle_number");
        final int activityKey = v.getInt("activity_key");
        final Boolean isUpdate = v.getBoolean("is_update");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_adaptive_brightness_dialog, null);

        // background color from the theme
        QuickTileSetupActivity setup = new QuickTileSetupActivity(getActivity());
        layout.setBackgroundColor(getResources().getColor(setup.getThemeColor(2), null));

        AlertDialog.Builder builder;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is stored as a string, and a non-numeric value makes Integer.valueOf
        // throw; a number outside 1 to 3, such as "4", falls to the default case and gets the
        // style of theme 1.
        int selectedTheme = Integer.valueOf(prefs.getString("QT_THEME_PREF_STRING", "1"));
        switch (selectedTheme) {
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
        builder.setView(layout);

        // Now prepare the adaptive brightness dialog
        // the seekbar has 21 steps and starts in the middle
        SeekBar sbProgressBar;

        // get seekbar from view
        sbProgressBar = layout.findViewById(R.id.sb_volume);
        sbProgressBar.setMax(20);
        sbProgressBar.setProgress(10);

        // activityNr indexes QuickTile.activityOrderNames directly, so it must be a valid index
        // into that array.
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);

        builder.setCancelable(true);

        // assign Listener to onClickListener ... this catches the ok-button
        builder.setPositiveButton(android.R.string.ok, new SeekBarDialogListener(this, sbProgressBar, isUpdate, activityKey));

        // assign Listener to onClickListener ... this catches the cancel-button
        builder.setNegativeButton(android.R.string.cancel, new AdaptiveBrightnessCancelListener(this));

        // create the AlertDialog object and return it
        dialog = builder.create();

        // The dialog field is set before returning so that the cancel listener can dismiss this
        // same instance.
        return dialog;
    }
}
