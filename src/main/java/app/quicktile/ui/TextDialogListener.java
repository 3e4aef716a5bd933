package app.quicktile.ui;

import android.content.DialogInterface;

import com.norvato.quicktile.QuickTile;

/**
 * Packs SSID, security choice and password into one activity parameter string.
 */
public final class TextDialogListener implements DialogInterface.OnClickListener {

    public TextDialogListener(AddSsidDialogFragment itemEditFragment, Boolean isNew, int keyId, int toggle) {
        this.owner = itemEditFragment;
        this.isNew = isNew;
        this.keyId = keyId;

        this.toggle = toggle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The security index is the spinner position, written as a decimal string.
        String seqVal = String.valueOf(this.owner.securitySpinner.getSelectedItemPosition());
        int len = this.owner.ssidEdit.getText().toString().trim().length();

        String value;

        // two-digit SSID length prefix
        if (len < 10) {
            // For example, a 4-character SSID gives "04" and a 12-character one gives "12".
            value = "0" + String.valueOf(len);
        }
        else
        {
            value = String.valueOf(len);
        }

        // stored as: length, SSID, security index, password
        final String activityValue = value + this.owner.ssidEdit.getText().toString().trim() + seqVal + this.owner.passwordEdit.getText().toString().trim();
        QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
        // When isNew is true, row keyId is updated in place. When it is false, a new row is
        // inserted for the owner's scheme.
        if (this.isNew) {
            dbAdapter.updateActivity(this.keyId, this.owner.activityNr, activityValue);
        } else {
            int schemeKey = this.owner.schemeKey;
            dbAdapter.insertActivity(schemeKey, this.owner.activityNr, activityValue, dbAdapter.countEntries(3, schemeKey, "activity_table"), this.toggle);
        }

        this.owner.dialog.dismiss();
        // Finishing the host activity after dismissing returns to the previous screen.
        this.owner.getActivity().finish();
    }

    public final AddSsidDialogFragment owner;
    public final Boolean isNew;
    public final int keyId;
    public final int toggle;
}
