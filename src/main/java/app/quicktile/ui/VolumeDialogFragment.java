/*
 * Builds the themed dialog for choosing a level from 0 to 100 for one activity entry. The
 * identifiers and the update flag come from the fragment arguments. OK passes them, along with the
 * seek bar, to SeekBarClickListener. Cancel uses DismissVolumeDialogListener, which closes the
 * dialog kept in the dialog field.
 */
package app.quicktile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class VolumeDialogFragment extends DialogFragment {

	public int scheme_key;
	public int activity_nr;
	public AlertDialog dialog;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		int activity_key;
		// The bundle must exist; a missing int argument reads as 0 and a missing "is_update" reads
		// as false.
		Bundle bundleReceiver = getArguments();

		Boolean isUpdate;
		scheme_key = bundleReceiver.getInt("scheme_key");
		activity_nr = bundleReceiver.getInt("activity_nr");
		activity_key = bundleReceiver.getInt("activity_key");
		int cycle_nr = bundleReceiver.getInt("cycle_number");
		isUpdate = bundleReceiver.getBoolean("is_update");
		AlertDialog.Builder builder;
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View customAlertView = inflater.inflate(R.layout.activity_volume_dialog, null);
		QuickTileSetupActivity qtsa = new QuickTileSetupActivity(
				getActivity());
		int color = getResources().getColor(qtsa.getThemeColor(2), null);
		customAlertView.setBackgroundColor(color);

		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// "1", "2" and "3" pick the three dialog styles, and other numbers pick the first style. A
		// non-numeric value makes Integer.valueOf throw.
		int theme = Integer.valueOf(customSharedPreference.getString("QT_THEME_PREF_STRING", "1"));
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
		builder.setView(customAlertView);

		final SeekBar sb = (SeekBar) customAlertView.findViewById(R.id.sb_volume);
		// Each time the dialog is created, the range is 0 to 100 and the thumb starts at 50, not
		// at a saved level.
		sb.setMax(100);
		sb.setProgress(50);

		// activity_nr must be a valid index into QuickTile.activityOrderNames.
		builder.setTitle(QuickTile.activityOrderNames[activity_nr]);
		builder.setCancelable(true);

		// Button for Cancel / OK
		// Passes the seek bar itself, so its position is read when OK is pressed.
		builder.setPositiveButton(android.R.string.ok, new SeekBarClickListener(this, isUpdate, activity_key, sb, cycle_nr));
		builder.setNegativeButton(android.R.string.cancel, new DismissVolumeDialogListener(this));

        // DismissVolumeDialogListener relies on the dialog stored here.
        return dialog = builder.create();
    }
}
