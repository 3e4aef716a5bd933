/*
 * Click listener that builds and shows a text input dialog for a tile icon's label. The OK button
 * hands the EditText, scheme key, cycle number and setup helper to TextIconClickListener, which
 * handles the entered text, while Cancel gets a do-nothing listener. The created dialog is stored
 * in owner.inputDialog so the owner can reach it after it is shown.
 */
package app.quicktile.ui;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileSettingsFragment;

/**
 * Listener to open a text input dialog for choosing the text of a tile icon.
 */
public final class TextInputOnClickListener implements View.OnClickListener {

    public final TileSettingsFragment owner;
    public final int schemeKey;
    public final int cycleNumber;

    public TextInputOnClickListener(TileSettingsFragment owner, int schemeKey, int cycleNumber) {
        this.owner = owner;
        this.schemeKey = schemeKey;
        this.cycleNumber = cycleNumber;
    }

    @Override
    public void onClick(View v) {
        // Always uses the first dialog style; the theme preference is not read here.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(), R.style.QuickTile_NormalDialog_Activity);
        View inputView = owner.getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_txt_input, null);
        QuickTileSetupActivity setup = new QuickTileSetupActivity(owner.getActivity());
        // The inflated view's background is set to the theme color from the setup helper, so the
        // dialog body follows the theme even though the dialog style is fixed.
        inputView.setBackgroundColor(owner.getResources().getColor(setup.getThemeColor(2), null));
        EditText editText = inputView.findViewById(R.id.input_txt);
        TextView infoText = inputView.findViewById(R.id.mymsg_txt);
        builder.setTitle(R.string.choose_textforIcon);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // INVISIBLE hides the message line but, unlike GONE, keeps its space in the layout.
        infoText.setVisibility(View.INVISIBLE);
        builder.setView(inputView);
        // Caps input at 9 characters; longer typed or pasted text is cut by the filter.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
        // The same setup helper used for the background is passed on to the OK handler.
        builder.setPositiveButton(android.R.string.ok, new TextIconClickListener(owner, editText, schemeKey, cycleNumber, setup));
        builder.setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener2());
        // Stored on the owner before show so the owner can refer to or dismiss this dialog later.
        owner.inputDialog = builder.create();
        owner.inputDialog.show();
    }
}
