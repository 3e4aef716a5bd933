/*
 * Dialog fragment that collects one value and, for type 2, stores it as an activity parameter
 * through QuickTile.dbAdapter. It either updates the row for activityKey or inserts a new one
 * under schemeKey and cycleNumber. onCreateDialog copies the arguments into fields and sets the
 * title, keyboard and hint. onStart then takes over the OK button's clicks, so rejected input
 * keeps the dialog open, while a save dismisses it and finishes the hosting activity.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

/**
 * Dialog for entering one value. Type 2 edits an activity parameter, with the keyboard and hint
 * chosen by activityNr. Arguments are read at the start of onCreateDialog.
 */
@SuppressLint("InflateParams")
public class TextInputDialog extends androidx.fragment.app.DialogFragment {
    public View view;
    public EditText input;
    /**
     * When true, the save calls updateActivity on activityKey; when false, it calls insertActivity
     * under schemeKey.
     */
    public boolean isUpdate;
    /**
     * All of these are set from the arguments in onCreateDialog. type picks the layout branch and
     * the save rule, and activityNr picks the parameter kind.
     */
    public int activityKey, activityNr, schemeKey, cycleNumber, type;
    /**
     * Caption above the input. It is hidden for types 0 and 1 and holds a per-activity caption for
     * type 2.
     */
    public TextView txtToUser;

    @Override
    public final void onStart() {
        // super.onStart shows the dialog, and AlertDialog creates its buttons only then, so
        // getButton must come after this call.
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // A listener set directly on the button replaces the builder's click handling, which
            // would close the dialog on every click. Here the dialog closes only through dismiss
            // below.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String id = input.getText().toString();
                    // Any non-empty text counts, so whitespace alone, such as " ", is saved.
                    if (id.length() > 0) {
                        // Types 0 and 1 fall to the default branch, so OK leaves them open with
                        // nothing saved.
                        switch (type) {
                            case 2:
                                if (isUpdate) {
                                    QuickTile.dbAdapter.updateActivity(activityKey, activityNr, id);
                                } else {
                                    // A new row receives cycleNumber and the value of
                                    // countEntries(3, schemeKey, "activity_table"), which is read
                                    // at the moment of saving.
                                    QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, id, QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table"), cycleNumber);
                                }
                                break;
                            default:
                                // only text input for activities is saved here
                                return;
                        }

                    } else {
                        // An empty value is saved only when activityNr is 4, which onCreateDialog labels as an
                        // address. Any other empty input shows a toast and keeps the dialog open.
                        if (activityNr == 4) {
                            if (isUpdate) {
                                QuickTile.dbAdapter.updateActivity(activityKey, activityNr, id);
                            } else {
                                QuickTile.dbAdapter.insertActivity(schemeKey, activityNr, id, QuickTile.dbAdapter.countEntries(3, schemeKey, "activity_table"), cycleNumber);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.missing_value, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // This is reached only after a save, and the hosting activity is finished as
                    // well, not just the dialog.
                    dismiss();
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null. An absent key reads as 0, false or null.
        Bundle v = getArguments();
        // Every argument is read again on each call. The fields set here are used later by the
        // positive-button handler in onStart.
        type = v.getInt("type");
        // title is a string resource id, and only types 0 and 1 use it.
        int title = v.getInt("title");
        String input_txt = v.getString("input");
        schemeKey = v.getInt("scheme_key");
        activityNr = v.getInt("activity_nr");
        activityKey = v.getInt("activity_key");
        cycleNumber = v.getInt("cycle_number");
        isUpdate = v.getBoolean("is_update");
        // Logs the type at error level every time the dialog is created.
        Log.e("TAG", "type:" + String.valueOf(type));

        // The style is fixed here, unlike OpenMediaDialog, which picks it from the theme
        // preference.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity);
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_txt_input, null);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(getActivity());
        // The value from getThemeColor(2) is used as a color resource id.
        int resID = quickTileSetupActivity.getThemeColor(2);
        view.setBackgroundColor(getResources().getColor(resID, null));

        input = (EditText) view.findViewById(R.id.input_txt);
        txtToUser = (TextView) view.findViewById(R.id.mymsg_txt);
        // Prefills the stored value; a null "input" argument leaves the field empty.
        input.setText(input_txt);
        builder.setView(view);

        // Types other than 0, 1 and 2 get no title and keep the layout's input type and caption.
        switch (type) {
            case 0:
            case 1:
                builder.setTitle(title);
                // Types 0 and 1 share one plain text setup: the title from the arguments and a
                // hidden caption.
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                txtToUser.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // activityNr indexes activityOrderNames, so a value past its end throws
                // ArrayIndexOutOfBoundsException.
                builder.setTitle(QuickTile.activityOrderNames[activityNr]);
                // For example, activityNr 10 or 11 gives a number keyboard with a milliseconds
                // caption, and 1 or 2 gives a phone keypad.
                switch (activityNr) {
                    case 11:
                    case 10:
                        txtToUser.setText(R.string.txt_input_hl_time_in_milliseconds);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setHint(R.string.txt_input_e_g_2000_2_seconds_);
                        break;
                    case 15:
                        txtToUser.setText(R.string.txt_input_hl_title_text);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_QuickTile_timestamp);
                        break;
                    case 14:
                        txtToUser.setText(R.string.txt_input_hl_title_text);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_QuickTile_calendar_entry);
                        break;
                    case 13:
                        txtToUser.setText(R.string.txt_input_hl_pop_up_text);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_hello_world_);
                        break;
                    case 4:
                        txtToUser.setText(R.string.txt_input_hl_address);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_1600_amphitheatre_parkway_mountain_view);
                        break;
                    case 2:
                    case 1:
                        txtToUser.setText(R.string.txt_input_hl_phone_number);
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        input.setHint(R.string.txt_input_e_g_555_555_1234);
                        break;
                    case 3:
                        txtToUser.setText(R.string.txt_input_hl_url);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_www_google_com);
                        break;
                    case 19:
                        txtToUser.setText(R.string.txt_input_hl_speak_text);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_hello_world_);
                        break;
                    case 24:
                        txtToUser.setText(R.string.txt_input_hl_alarm_in_x_minutes);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setHint(R.string.txt_input_e_g_5);
                        break;
                    case 30:
                        txtToUser.setText(R.string.txt_input_hl_secret_dialer_code);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setHint(R.string.txt_input_e_g_4636);
                        break;
                    case 48:
                        txtToUser.setText(R.string.txt_input_hl_uri_parameter);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_file_or_mailto_);
                        break;
                    case 54:
                        txtToUser.setText(R.string.txt_input_hl_httpget_parameter);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_http_www_url_co_ok_arg1_foo_amp_arg2_bar);
                        break;
                    case 55:
                        txtToUser.setText(R.string.txt_input_hl_httppost_parameter);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_http_www_url_co_ok);
                        break;
                    case 65:
                    case 64:
                        txtToUser.setText(R.string.txt_input_hl_shell_parameter);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        input.setHint(R.string.txt_input_e_g_root_shell);
                        break;
                    // Unlisted activities get a text keyboard, while txtToUser keeps the layout's
                    // own text and no hint is set.
                    default:
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }

        // Both listeners do nothing. The real positive action is attached in onStart, and these
        // registrations only make the buttons appear.
        builder.setPositiveButton(android.R.string.ok, new PositiveNoOpListener());
        builder.setNegativeButton(android.R.string.cancel, new NegativeNoOpListener());

        // create only builds the dialog. The fragment shows it, and onStart then attaches the OK
        // handling.
        return builder.create();
    }
}
