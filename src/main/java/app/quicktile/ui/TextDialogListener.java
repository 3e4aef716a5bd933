/*
 * Saves the SSID entry from the owner dialog as a single activity row when a dialog button is
 * clicked, then dismisses the dialog and finishes the host activity.
 */
package app.quicktile.ui;

import android.content.DialogInterface;

import com.norvato.quicktile.QuickTile;

public final class TextDialogListener implements DialogInterface.OnClickListener {

    public TextDialogListener(AddSsidDialogFragment owner, Boolean isUpdate, int keyId, int cycleNumber) {
        this.owner = owner;
        this.isUpdate = isUpdate;
        this.keyId = keyId;

        this.cycleNumber = cycleNumber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The spinner position is stored as decimal text, so positions 0 to 9 take one character.
        String securityIndex = String.valueOf(this.owner.securitySpinner.getSelectedItemPosition());
        int len = this.owner.ssidEdit.getText().toString().trim().length();

        String value;

        // two-digit SSID length prefix
        if (len < 10) {
            // Example: an SSID of 4 characters gives '04' and one of 12 gives '12'; 100 or more
            // gives three digits.
            value = "0" + len;
        }
        else
        {
            value = String.valueOf(len);
        }

        // stored as: length, SSID, security index, password
        final String activityValue = value + this.owner.ssidEdit.getText().toString().trim() + securityIndex + this.owner.passwordEdit.getText().toString().trim();
        QuickTileDbAdapter dbAdapter = QuickTile.dbAdapter;
        // When isUpdate is true, row keyId is updated in place. When it is false, a new row is
        // inserted for the owner's scheme.
        if (this.isUpdate) {
            dbAdapter.updateActivity(this.keyId, this.owner.activityNr, activityValue);
        } else {
            int schemeKey = this.owner.schemeKey;
            // A new row's position is the count that countEntries returns for this scheme, and its
            // cycle comes from the constructor, not the owner.
            dbAdapter.insertActivity(schemeKey, this.owner.activityNr, activityValue, dbAdapter.countEntries(3, schemeKey, "activity_table"), this.cycleNumber);
        }

        // Dismissing and finishing run after either branch.
        this.owner.dialog.dismiss();
        this.owner.getActivity().finish();
    }

    public final AddSsidDialogFragment owner;
    public final Boolean isUpdate;
    public final int keyId;
    public final int cycleNumber;
}
