/*
 * Builds the themed dialog that edits one activity entry with a check box, a seek bar and three
 * radio buttons. The check box decides which input is enabled, so the seek bar and the radio
 * buttons are never usable at the same time. OK hands the widgets, the update flag and the
 * activity key to ScreenOptionClickListener, which reads their state when clicked. Cancel goes
 * through DismissBrightnessDialogListener, which closes the dialog kept in the dialog field.
 */
package app.quicktile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class BrightnessDialogFragment extends DialogFragment {

	/**
	 * These fields are set from the arguments on every onCreateDialog and are public so the click
	 * listeners can read them.
	 */
	public int scheme_key;
	public int activity_nr;
	public int cycle_nr;
	public AlertDialog dialog;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() must return a bundle; a missing int key reads as 0 and a missing
		// "is_update" reads as false.
		Bundle bundleReceiver = getArguments();
		scheme_key = bundleReceiver.getInt("scheme_key");
		activity_nr = bundleReceiver.getInt("activity_nr");
		cycle_nr = bundleReceiver.getInt("cycle_number");
		int activity_key = bundleReceiver.getInt("activity_key");
		Boolean isUpdate = bundleReceiver.getBoolean("is_update");
		final LayoutInflater inflater = getActivity().getLayoutInflater();

		final View customAlertView = inflater.inflate(R.layout.activity_brightness_dialog, null);
		QuickTileSetupActivity qtsa = new QuickTileSetupActivity(
				getActivity());
		int color = getResources().getColor(qtsa.getThemeColor(2), null);
		customAlertView.setBackgroundColor(color);
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The theme preference is stored as a string: "1", "2" and "3" select the three dialog
		// styles, and any other number falls back to the first style. A non-numeric value makes
		// Integer.valueOf throw.
		int theme = Integer.valueOf(customSharedPreference.getString("QT_THEME_PREF_STRING", "1"));
		AlertDialog.Builder builder;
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
		// activity_nr indexes QuickTile.activityOrderNames directly, so it must lie within that
		// array.
		builder.setTitle(QuickTile.activityOrderNames[activity_nr]);
		builder.setCancelable(true);

		final RadioGroup radioGroup = (RadioGroup) customAlertView.findViewById(R.id.rg_brightness);
		final SeekBar sb = (SeekBar) customAlertView.findViewById(R.id.sb_auto_brightness);
		final CheckBox cb = (CheckBox) customAlertView.findViewById(R.id.cb_brightness);
		final RadioButton rbon = (RadioButton) customAlertView.findViewById(R.id.rb_brightness_on);
		final RadioButton rboff = (RadioButton) customAlertView.findViewById(R.id.rb_brightness_off);
		final RadioButton rbt = (RadioButton) customAlertView.findViewById(R.id.rb_brightness_toggle);
		// the seek bar is only usable while the check box is checked, the radio buttons only while it is not
		if (cb.isChecked()) {
			radioGroup.setEnabled(false);
			rbon.setEnabled(false);
			rboff.setEnabled(false);
			rbt.setEnabled(false);
			sb.setEnabled(true);
		} else {
			radioGroup.setEnabled(true);
			rbon.setEnabled(true);
			rboff.setEnabled(true);
			rbt.setEnabled(true);
			sb.setEnabled(false);
		}
		// Applies the same enable rule on every click, so the widgets follow the box after each
		// toggle.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb.isChecked()) {
					radioGroup.setEnabled(false);
					rbon.setEnabled(false);
					rboff.setEnabled(false);
					rbt.setEnabled(false);
					sb.setEnabled(true);
				} else {
					radioGroup.setEnabled(true);
					rbon.setEnabled(true);
					rboff.setEnabled(true);
					rbt.setEnabled(true);
					sb.setEnabled(false);
				}
			}
		});

		// Button for Cancel / OK
		builder.setPositiveButton(android.R.string.ok, new DismissClickListener(this));
		builder.setPositiveButton(android.R.string.ok, new ScreenOptionClickListener(this, cb, rbon, rboff, rbt, sb, isUpdate, activity_key));
		builder.setNegativeButton(android.R.string.cancel, new DismissBrightnessDialogListener(this));	

        // Assigning dialog before returning is what lets DismissBrightnessDialogListener dismiss
        // it later.
        return dialog = builder.create();
    }
}
