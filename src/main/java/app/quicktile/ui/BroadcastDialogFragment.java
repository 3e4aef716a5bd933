/*
 * Lets the user describe an Android Intent field by field and stores it as a JSON string in the
 * activity table through QuickTile.dbAdapter. onCreateDialog reads the row context from the
 * fragment arguments, inflates the form, picks the dialog theme from a preference and fills the
 * type spinner. onStart then takes over the OK button. Pressing it builds the Intent from the
 * trimmed fields and serializes it with toUri into the JSON under "intent", with the spinner
 * position under "type". It then writes the result as an update or an insert and closes both the
 * dialog and its host activity.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BroadcastDialogFragment extends DialogFragment
{
    /**
     * View references set in onCreateDialog and read by the OK handler in onStart, so they are
     * only filled once onCreateDialog has run.
     */
    public View dialogView;
    public EditText actionField;
    public EditText categoryField;
    public EditText dataField;
    public EditText extrasField;
    public EditText packageField;
    public EditText classNameField;
    public EditText mimeTypeField;
    public Spinner typeSpinner;

    /**
     * Row context copied from the fragment arguments. isUpdate chooses between updating the row
     * given by activityKey and activityNr and inserting a new one under schemeKey with
     * cycleNumber.
     */
    public int activityKey = 0;
    public int activityNr = 0;
    public boolean isUpdate = false;
    public int cycleNumber = 0;
    public int schemeKey = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Arguments are required: with none, getArguments returns null and the first getInt
        // throws. Missing keys read as 0 or false, which makes the dialog insert rather than
        // update.
        Bundle v = getArguments();

        int type = v.getInt("type");
        String inputString = v.getString("input");
        schemeKey = v.getInt("scheme_key");
        cycleNumber = v.getInt("cycle_number");
        activityNr = v.getInt("activity_nr");
        activityKey = v.getInt("activity_key");
        isUpdate = v.getBoolean("is_update");

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        dialogView = inflater.inflate(R.layout.activity_quicktile_broadcast, null);
        QuickTileSetupActivity textIconRenderer = new QuickTileSetupActivity(getActivity());
        // getThemeColor(2) must return a color resource id, since the result is resolved through
        // getResources().getColor.
        dialogView.setBackgroundColor(getResources().getColor(textIconRenderer.getThemeColor(2),null));

        AlertDialog.Builder builder;

        // The theme preference is stored as a string and parsed here. Values 1 to 3 pick a dialog
        // style, any other number falls back to the first, and a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int activeTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"));
        switch(activeTheme){
            case 1: builder  = new AlertDialog.Builder(getActivity(),R.style.QuickTile_NormalDialog_Activity); break;
            case 2: builder  = new AlertDialog.Builder(getActivity(),R.style.QuickTile_NormalDialog_Activity_2);break;
            case 3: builder  = new AlertDialog.Builder(getActivity(),R.style.QuickTile_NormalDialog_Activity_3);break;
            default:builder  = new AlertDialog.Builder(getActivity(),R.style.QuickTile_NormalDialog_Activity);
        }

        actionField = (EditText) dialogView.findViewById(R.id.editText1);
        categoryField = (EditText) dialogView.findViewById(R.id.editText2);
        dataField = (EditText) dialogView.findViewById(R.id.editText3);
        extrasField = (EditText) dialogView.findViewById(R.id.editText4);
        packageField = (EditText) dialogView.findViewById(R.id.editText5);
        classNameField = (EditText) dialogView.findViewById(R.id.editText6);
        mimeTypeField = (EditText) dialogView.findViewById(R.id.editText7);
        typeSpinner = (Spinner) dialogView.findViewById(R.id.spinner1);

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.broadcast_type_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
// Apply the adapter to the spinner
        typeSpinner.setAdapter(adapter);
        // The spinner starts on its first entry; the selected position is what gets saved under
        // "type".
        typeSpinner.setSelection(0);
        builder.setView(dialogView);
        // Add action buttons
        builder.setTitle(getString(R.string.sp_QuickTile_broadcast));

        // The positive listener is replaced in onStart(), so this one only makes the button exist.
        builder.setPositiveButton(android.R.string.ok, new NoOpPositiveListener());
        builder.setNegativeButton(android.R.string.cancel, new NoOpNegativeListener());

        return builder.create();
    }

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, and its buttons can only be fetched after that, so this
        // call must come first.
        super.onStart();
        // take over the positive button once the dialog exists
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
        {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // A View listener set directly on the button replaces the dialog's own button
            // handling, so OK no longer closes the dialog by itself; this handler calls dismiss
            // once the data is saved.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject json = new JSONObject();
                    try {
                        // Placeholder that remains in the JSON if building or serializing the
                        // Intent throws, so the saved message still carries an "intent" key.
                        json.put("intent","Error");
                    } catch (JSONException e) {
                    }
                    try {

                    // Because of trim, a field holding only spaces counts as empty and is skipped
                    // below.
                    String action = actionField.getText().toString().trim();
                    String category = categoryField.getText().toString().trim();
                    String data = dataField.getText().toString().trim();
                    String extras = extrasField.getText().toString().trim();
                    String package_ = packageField.getText().toString().trim();
                    String className = classNameField.getText().toString().trim();
                    String mimeType = mimeTypeField.getText().toString().trim();

                          Intent intent = new Intent();
                        if(action!=null&&!"".equals(action)){
                            intent.setAction(action);
                        }
                          if(category!=null&&!"".equals(category)){
                              intent.addCategory(category);
                          }
                          // On an Intent, setData and setType each clear the other, so when both a
                          // URI and a MIME type are given they must be set together through
                          // setDataAndType.
                          if(data!=null&&!"".equals(data)){
                              if(mimeType!=null&&!"".equals(mimeType)) {
                                  intent.setDataAndType(Uri.parse(data),mimeType);
                              }else{
                                  intent.setData(Uri.parse(data));
                              }
                          }else{
                              if(mimeType!=null&&!"".equals(mimeType)) {
                                  intent.setType(mimeType);
                              }
                          }
                        if(package_!=null&&!"".equals(package_)){
                            intent.setPackage(package_);
                            // A class name is applied only when a package is also given;
                            // setClassName then names an explicit component in that package.
                            if(className!=null&&!"".equals(className)){
                                intent.setClassName(package_,className);
                            }
                        }
                        if(extras!=null&&!"".equals(extras)){
                            // Extras are comma-separated key:value pairs. Each pair is split on
                            // every ":", so only the text between the first and second colon
                            // becomes the value, and an entry with no colon is skipped.
                            String[] elements = extras.split(",",0);
                            for (int i = 0;i<elements.length;i++) {
                                String[] elementlist = elements[i].split(":", 0);
                                if(elementlist.length>1) {
                                    // Each put under the same key replaces the one before, so the
                                    // last successful conversion decides the stored type. The
                                    // order is string, then boolean or double, then float, long
                                    // and int. Example: "n:5" ends as int 5, and "r:2.5" as float
                                    // 2.5 because the long and int parses fail. "big:3000000000"
                                    // ends as long because only the int parse fails, "on:TRUE" as
                                    // boolean true, and "s:abc" stays a string.
                                    intent.putExtra(elementlist[0], elementlist[1]);
                                    if ("TRUE".equals(elementlist[1].toUpperCase(Locale.US))){
                                        intent.putExtra(elementlist[0], true);
                                    }else if ("FALSE".equals(elementlist[1].toUpperCase(Locale.US))){
                                        intent.putExtra(elementlist[0], false);
                                    }else {
                                        try {
                                            double doublevalue = Double.valueOf(elementlist[1]);
                                            intent.putExtra(elementlist[0], doublevalue);
                                        } catch (Exception e) {
                                        }
                                    }
                                    try {
                                        float floatvalue = Float.valueOf(elementlist[1]);
                                        intent.putExtra(elementlist[0],floatvalue);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        long longvalue = Long.valueOf(elementlist[1]);
                                        intent.putExtra(elementlist[0],longvalue);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        int intvalue = Integer.valueOf(elementlist[1]);
                                        intent.putExtra(elementlist[0],intvalue);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // URI_INTENT_SCHEME writes the whole Intent, extras included, as one
                        // "intent:" string that Intent.parseUri can turn back into an Intent.
                        json.put("intent",intent.toUri(Intent.URI_INTENT_SCHEME));
                        json.put("type", typeSpinner.getSelectedItemPosition());
                    } catch (Exception e) {
                        // A failure here is only logged and the save below still runs, storing
                        // "Error" under "intent" if the failure came before serialization.
                        e.printStackTrace();
                    }
                    String message = json.toString();

                      if (isUpdate){
                          QuickTile.dbAdapter.updateActivity(activityKey,activityNr,message);
                      }else{
                          // An insert passes the current result of countEntries(3, schemeKey,
                          // "activity_table") as one of its arguments.
                          QuickTile.dbAdapter.insertActivity(schemeKey,activityNr,message, QuickTile.dbAdapter.countEntries(3,schemeKey,"activity_table"), cycleNumber);
                      }
                    dismiss();
                    // The host activity is finished too, so saving also closes the screen that
                    // opened this dialog.
                    getActivity().finish();
                }
            });
        }
    }
}
