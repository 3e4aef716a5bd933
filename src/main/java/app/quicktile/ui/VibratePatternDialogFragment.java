/*
 * Builds a themed dialog of four three-way radio groups for choosing a vibrate pattern. It reads
 * the scheme, slot, row key, cycle number and update flag from its arguments and wires OK to
 * VibratePatternClickListener. schemeKey, activityNr and the created dialog live in public fields,
 * because that listener reads them back from this fragment when OK is pressed.
 */
package app.quicktile.ui;

import android.os.Bundle;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

public class VibratePatternDialogFragment extends DialogFragment {
    public int schemeKey;
    public int activityNr;
    public AlertDialog dialog;


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must not be null. Missing int keys read as 0 and a missing "is_update"
        // reads as false, which leads to an insert.
        Bundle v = getArguments();

        // These two are kept as fields rather than locals because the click listener reads them
        // from the fragment; the other three values are handed to the listener directly.
        schemeKey= v.getInt("scheme_key");
        activityNr= v.getInt("activity_nr");
        int activityKey= v.getInt("activity_key");
        int cycleNumber= v.getInt("cycle_number");
        Boolean isUpdate= v.getBoolean("is_update");


        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.activity_vibrate_pattern, null);

        // The background uses theme colour 2, as the other themed dialogs and the icon list do.
        QuickTileSetupActivity adapter = new QuickTileSetupActivity(getActivity());
        view.setBackgroundColor(getResources().getColor(
                adapter.getThemeColor(2), null));

        AlertDialog.Builder builder;

        // The theme is stored as a string. "2" and "3" pick their own styles, and "1" or any other
        // number uses the normal style. A value that is not a number throws NumberFormatException
        // here.
        int theme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("QT_THEME_PREF_STRING", "1"));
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

        // The layout ids follow no single scheme, so each group is named here by set and position.
        // radio0, radio1 and radio2 form set 0 from top to low.
        final RadioButton radioSet0Top =  view.findViewById(R.id.radio0);
        final RadioButton radioSet0Mid =  view.findViewById(R.id.radio1);
        final RadioButton radioSet0Low =  view.findViewById(R.id.radio2);

        // radio21, radio22 and radio23 form set 1 from top to low.
        final RadioButton radioSet1Top =  view.findViewById(R.id.radio21);
        final RadioButton radioSet1Mid =  view.findViewById(R.id.radio22);
        final RadioButton radioSet1Low =  view.findViewById(R.id.radio23);

        // RadioButton31 to 33 form set 2, and RadioButton41 to 43 below form set 3.
        final RadioButton radioSet2Top =  view.findViewById(R.id.RadioButton31);
        final RadioButton radioSet2Mid =  view.findViewById(R.id.RadioButton32);
        final RadioButton radioSet2Low =  view.findViewById(R.id.RadioButton33);

        final RadioButton radioSet3Top =  view.findViewById(R.id.RadioButton41);
        final RadioButton radioSet3Mid =  view.findViewById(R.id.RadioButton42);
        final RadioButton radioSet3Low =  view.findViewById(R.id.RadioButton43);

        builder.setView(view);
        // activityNr indexes QuickTile.activityOrderNames directly and must lie within that array.
        builder.setTitle(QuickTile.activityOrderNames[activityNr]);
        builder.setCancelable(true);

        // The twelve buttons go to the listener in set-then-position order, which its constructor
        // expects. Swapping two buttons would silently change which digit a choice produces.
        builder.setPositiveButton(android.R.string.ok, new VibratePatternClickListener(this, radioSet0Top, radioSet0Mid, radioSet0Low, radioSet1Top, radioSet1Mid, radioSet1Low, radioSet2Top, radioSet2Mid, radioSet2Low, radioSet3Top, radioSet3Mid, radioSet3Low, isUpdate, activityKey, cycleNumber));
        // Cancel writes nothing, and the dialog still closes because AlertDialog dismisses it
        // after any button click.
        builder.setNegativeButton(android.R.string.cancel, new NoOpClickListener());

        // dialog is assigned before it is returned, so the OK listener's owner.dialog.dismiss()
        // finds it.
        dialog = builder.create();

        return dialog;

    }
}
