/*
 * Dialog fragment that collects a URL, a parameter string and a checkbox state for an HTTP POST
 * activity and saves them as one encoded string in the activity table. onCreateDialog reads
 * scheme, activity, cycle and update values from the arguments bundle, picks a dialog style from
 * the theme preference and inflates the input layout. onStart then takes over the positive button
 * so input is checked first: a URL without host leaves the dialog open with a toast, while a valid
 * one updates or inserts the activity row, dismisses the dialog and finishes the hosting activity.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

@SuppressLint("InflateParams")
public class HttpPostParameterDialogFragment extends DialogFragment {
    public View dialogView;
    public EditText urlInput;
    public EditText paramInput;
    public CheckBox useCheckBox;
    /**
     * These values are copied from the arguments in onCreateDialog and read later by the
     * positive-button handler in onStart.
     */
    public int schemeKey;
    public int activityNr;
    public int cycleNumber;
    public int activityKey;
    public boolean isUpdate;

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // Setting the listener on the shown dialog's button replaces AlertDialog's automatic
            // dismiss, so the dialog stays open when the URL check fails; if there is no dialog,
            // only the placeholder listener applies.
            d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String activityData;
                String state = "0";
                if (useCheckBox.isChecked()) {
                    state = "1";
                }
                String dataUrl = urlInput.getText().toString().trim();
                String dataParam = paramInput.getText().toString().trim();
                activityData = state +
                        String.format(java.util.Locale.US, "%04d", dataUrl.length())
                        + dataUrl + dataParam;

                Uri uri = Uri.parse(dataUrl);

                if (uri.getHost() == null || uri.getAuthority() == null) {
                    Toast.makeText(getActivity(), getString(R.string.please_add_a_valid_url), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (dataUrl.length() > 0) {
                        if (isUpdate) {
                            QuickTile.dbAdapter.updateActivity(activityKey, activityNr, activityData);
                        } else {
                            // The current entry count for this scheme is passed to insertActivity
                            // along with the cycle number.
                            int activityCount = QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table");
                            QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, activityData,
                                    activityCount, cycleNumber);
                        }
                        dismiss();
                        // Finishes the hosting activity as well, not only the dialog.
                        getActivity().finish();
                    } else
                        Toast.makeText(getActivity(), R.string.no_input, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle v = getArguments();
            String input = v.getString("input");
            schemeKey = v.getInt("scheme_key");
            activityNr = v.getInt("activity_nr");
            cycleNumber = v.getInt("cycle_number");
            activityKey = v.getInt("activity_key");
            isUpdate = v.getBoolean("is_update");
        AlertDialog.Builder builder;
            // The theme preference is stored as a string; a non-numeric value throws, and any
            // number other than 2 or 3 gets the first style.
            int theme = Integer
                    .valueOf(android.preference.PreferenceManager
                            .getDefaultSharedPreferences(getActivity())
                            .getString("QT_THEME_PREF_STRING", "1"));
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
        }
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.activity_httppost_parameter, null);
                QuickTileSetupActivity setup = new QuickTileSetupActivity(getActivity());
                dialogView.setBackgroundColor(getResources().getColor(setup.getThemeColor(2), null));
                urlInput = ((EditText) dialogView.findViewById(R.id.editText1));
                paramInput = ((EditText) dialogView.findViewById(R.id.editText2));
                useCheckBox = ((CheckBox) dialogView.findViewById(R.id.checkBox1));

                urlInput.setText(input);
                builder.setView(dialogView);
                builder.setTitle(getString(R.string.sp_httpPost));
                urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
                urlInput.setHint(R.string.txt_input_e_g_http_www_url_co_ok);
                // Placeholder; the real handler is attached in onStart.
                builder.setPositiveButton(android.R.string.ok, new NoOpClickListenerC());
                builder.setNegativeButton(android.R.string.cancel, new NoOpClickListenerD());
                return builder.create();
    }

}
