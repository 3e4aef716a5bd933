package app.quicktile.ui;

import android.os.Bundle;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvato.quicktile.R;

/**
 * Dialog for entering an SSID, password and security type; SsidTextWatcher decides whether OK is
 * enabled.
 */
public class AddSsidDialogFragment extends androidx.fragment.app.DialogFragment {

    public CheckBox showPasswordBox;
    public EditText ssidEdit;
    public EditText passwordEdit;
    public Spinner securitySpinner;
    public AlertDialog dialog;
    public int activityNr;
    public int schemeKey;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle v = getArguments();
        // Use the Builder class for convenient dialog construction

        schemeKey = v.getInt("scheme_key");
        activityNr = v.getInt("activity_nr");
        final int activityKey = v.getInt("activity_key");
        final int cycleNumber = v.getInt("cycle_number");
        final Boolean isUpdate = v.getBoolean("is_update");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_add_ssid, null);

        // background color from the theme
        QuickTileSetupActivity setup = new QuickTileSetupActivity(getActivity());
        layout.setBackgroundColor(getResources().getColor(setup.getThemeColor(2), null));

        AlertDialog.Builder builder;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Same theme handling as the brightness dialog: a non-numeric stored value throws, unknown
        // numbers use the first style.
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
        builder.setTitle(R.string.add_ssid);

        builder.setCancelable(true);

        // find views from xml
        showPasswordBox = layout.findViewById(R.id.checkBox_showPW);
        ssidEdit = layout.findViewById(R.id.editText_ssid);
        passwordEdit = layout.findViewById(R.id.editText_password);
        securitySpinner = layout.findViewById(R.id.spinner_sec);

        // Create an ArrayAdapter using the string array  and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sec_array, android.R.layout.simple_spinner_item);
        // The closed spinner uses the platform item layout, the opened list the app's own dropdown
        // layout.
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);

        // Apply the adapter to the spinner
        securitySpinner.setAdapter(adapter);

        // start with the first security entry
        securitySpinner.setSelection(0);

        // add listeners to EditsTexts
        ssidEdit.addTextChangedListener(new SsidTextWatcher());
        // Both fields get a watcher, so editing either one re-checks the OK condition.
        passwordEdit.addTextChangedListener(new SsidTextWatcher());

        // Check for checkBox - and add Listener
        showPasswordBox.setOnClickListener(new PasswordVisibilityListener(this, showPasswordBox));

        //set visibility to given state ...
        if (showPasswordBox.isChecked()) {
            // The initial input type follows the checkbox state, so the field agrees with
            // PasswordVisibilityListener before any click.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // add listener for the security spinner
        securitySpinner.setOnItemSelectedListener(new SecuritySpinnerListener(this));

        // assign Listener to onClickListener ... this catches the ok-button
        builder.setPositiveButton(android.R.string.ok, new TextDialogListener(this, isUpdate, activityKey, cycleNumber));
        // assign Listener to onClickListener ... this catches the cancel-button
        builder.setNegativeButton(android.R.string.cancel, new AddSsidCancelListener(this));

        // create the AlertDialog object and return it
        dialog = builder.create();

        // dialog is assigned only here; until then the watcher skips the button update because of
        // its null check.
        return dialog;
    }

    /**
     * Reads the fragment's views directly, so it must only be attached after they have been found.
     */
    public final class SsidTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not implemented at the moment
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ok is enabled with an SSID and either the first security entry
            // or a password of at least 8 characters
            if (((securitySpinner.getSelectedItemPosition() == 0) && (ssidEdit.length() > 0)) ||
                    ((passwordEdit.length() > 7) && (ssidEdit.length() > 0))) {
                // Example: with a non-first security entry, a 7-character password keeps OK
                // disabled and the eighth character enables it.
                try {
                    if (dialog != null) {
                        // getButton returns null until the dialog is shown; the catch keeps an
                        // early text change from crashing.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (dialog != null) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // not implemented at the moment
        }
    }

    /** Re-applies the OK rule of SsidTextWatcher when the security type changes. */
    public final class SecuritySpinnerListener implements AdapterView.OnItemSelectedListener {
        public final AddSsidDialogFragment fragment;

        public SecuritySpinnerListener(AddSsidDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            new SsidTextWatcher().onTextChanged(null, 0, 0, 0);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
