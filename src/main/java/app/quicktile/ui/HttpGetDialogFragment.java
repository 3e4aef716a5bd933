/*
 * Shows a themed dialog where the user edits a URL and a prefix check box for one activity entry,
 * then validates and saves the result. onCreateDialog reads the identifiers and the current text
 * from the arguments, keeps the widgets in fields and registers placeholder buttons. onStart then
 * replaces the positive button's handler, so a bad entry keeps the dialog open. A valid entry is
 * written through QuickTile.dbAdapter, either updating the existing row or inserting a new one,
 * after which the dialog and its hosting activity close.
 */
package app.quicktile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

/**
 * Dialog for entering the URL of an HTTP GET activity.
 */
@SuppressLint("InflateParams")
public class HttpGetDialogFragment extends DialogFragment {
	/**
	 * These fields are filled in onCreateDialog and read later by the OK handler installed in
	 * onStart, so onCreateDialog must run first.
	 */
	public EditText urlInput;
	public CheckBox prefixCheckBox;
	public int schemeKey;
	public int activityNr;
	public int cycleNumber;

	public int activityKey;
	public boolean isUpdate;
	public View dialogView;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundleReceiver = getArguments();
		// "input" holds the previously saved text, which is shown in the field for editing.
		String param = bundleReceiver.getString("input");
		schemeKey = bundleReceiver.getInt("scheme_key");
		activityNr = bundleReceiver.getInt("activity_nr");
		cycleNumber = bundleReceiver.getInt("cycle_number");
		activityKey = bundleReceiver.getInt("activity_key");
		isUpdate = bundleReceiver.getBoolean("is_update");
		AlertDialog.Builder builder;

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogView = inflater.inflate(R.layout.activity_httpget_parameter, null);
		QuickTileSetupActivity qtsa = new QuickTileSetupActivity(
				getActivity());
		int color = getResources().getColor(qtsa.getThemeColor(2), null);
		dialogView.setBackgroundColor(color);

		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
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
		// URL
		urlInput = (EditText) dialogView.findViewById(R.id.editText1);
		prefixCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBox1);

		urlInput.setText(param);
		builder.setView(dialogView);

		// Heading
		builder.setTitle(getString(R.string.sp_httpGet));
		// TYPE_CLASS_TEXT gives a plain text keyboard rather than a URI-specific one.
		urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
		urlInput.setHint(R.string.txt_input_e_g_http_www_url_co_ok);
		// Placeholder listener. onStart() later replaces the positive button's click handling once the
		// dialog exists.
		builder.setPositiveButton(android.R.string.ok, new NoOpClickListener3());
		builder.setNegativeButton(android.R.string.cancel, new NoOpClickListenerB());
		return builder.create();
	}

	/**
	 * Overridden in order to prevent positive button click from closing the dialog
	 */
	@Override
	public final void onStart() {
		super.onStart();

		// getDialog() is null until the dialog has been created, so there is nothing to rewire before then.
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			// The click is handled on the button view itself, which bypasses the AlertDialog's
			// automatic dismiss on a positive click; the dialog closes only through dismiss()
			// below.
			Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String param = urlInput.getText().toString();
					String prefix;
					// The box state is encoded as one leading character, "1" when checked and "0"
					// otherwise, and stored in front of the URL text.
					if (prefixCheckBox.isChecked()) {
						prefix = "1";

					} else
						prefix = "0";

					Uri u = Uri.parse(param);
					// Only input that parses with both a host and an authority is accepted. Plain
					// text such as "abc" parses as a relative URI with no host, so it triggers the
					// invalid-URL toast and leaves the dialog open.
					if ((u.getHost() != null) && (u.getAuthority() != null)) {
						param = prefix + u;
							if (param.length() > 1) {
								// When editing, the row found by activityKey is rewritten.
								// Otherwise a new row is added under schemeKey with the value
								// countEntries returns for that scheme and the cycle number.
								if (isUpdate)
									QuickTile.dbAdapter.updateActivity(activityKey, activityNr,
											param);
								else
									QuickTile.dbAdapter.insertActivity(schemeKey,
											activityNr, param, QuickTile.dbAdapter
											.countEntries(3,
											schemeKey, "activity_table"),
											cycleNumber);
								dismiss();
								// Finishing the activity after saving also closes the screen that
								// hosted this dialog.
								getActivity().finish();
							} else {
							Toast.makeText(getActivity(), R.string.no_input,Toast.LENGTH_SHORT)
							.show();
						}

					} else {
						Toast.makeText(getActivity(), getString(R.string.please_add_a_valid_url),
								Toast.LENGTH_LONG).show();
					}

				}

			});
		}

	}

}
