/*
 * Dialog fragment that lets the user pick a media type in a spinner and search for a file of that
 * type. onCreateDialog inflates the layout and picks a dialog style from the theme preference. It
 * wires the search button to OpenMediaClickListener and the cancel button to
 * DismissDialogListener. It keeps the built dialog in the dialog field, which
 * DismissDialogListener later dismisses.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class OpenMediaDialog extends androidx.fragment.app.DialogFragment {
    public AlertDialog dialog;
    public int activityNr;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle v = getArguments();
        // The arguments must contain "activity_nr", and this value indexes
        // QuickTile.activityOrderNames for the title.
        activityNr = v.getInt("activity_nr");
        final AlertDialog.Builder builder;
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_open_media_dialog, null);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(getActivity());
        int resID = quickTileSetupActivity.getThemeColor(2);
        view.setBackgroundColor(getResources().getColor(resID, null));
        // The preference stores a number as text. "2" and "3" choose the alternate styles and any
        // other number the normal one, while non-numeric text throws NumberFormatException.
        switch (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"))) {
            case 1:
            default:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity);
                break;
            case 2:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity_2);
                break;
            case 3:
                builder = new AlertDialog.Builder(getActivity(), R.style.QuickTile_NormalDialog_Activity_3);
                break;
        }
        builder.setView(view);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);
        ImageView mediaSearchButton = (ImageView) view.findViewById(R.id.search_button1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.mime_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        mediaSearchButton.setOnClickListener(new OpenMediaClickListener(this, spinner));
        // Position 0 maps to audio in OpenMediaClickListener.
        spinner.setSelection(0);
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
        dialog = builder.create();
        return dialog;
    }
}
